package com.belridex.ide.util.syntax;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;

/**
 * A styled document that colours itself with the tokens of its lexer each time text is inserted
 * or removed. Colouring runs later on the event thread.
 */
public class SyntaxDocument
    extends DefaultStyledDocument
{
    private final SyntaxColorer _colorer;

    public SyntaxDocument(SyntaxLexer lexer)
    {
        _colorer = new SyntaxColorer(lexer)
        {
            public StyledDocument getDocument()
            {
                return SyntaxDocument.this;
            }
        };
    }

    public void insertString(int offs, String str, AttributeSet a)
        throws BadLocationException
    {
        super.insertString(offs, str, a);
        _colorer.reset();
    }

    public void remove(int offs, int len)
        throws BadLocationException
    {
        super.remove(offs, len);
        _colorer.reset();
    }
}

// EOF
