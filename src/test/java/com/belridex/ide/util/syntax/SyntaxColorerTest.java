/*
 * Tests SyntaxColorer with a CountingLexer, an SQL lexer that counts its resets. In immediate
 * mode, reset colors the document at once. By default, requests wait for the event thread and
 * merge into one lexer pass that replaces existing attributes. Expected colors come from the
 * colorer's own styles through color().
 */
package com.belridex.ide.util.syntax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;

import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

public class SyntaxColorerTest
{
    /**
     * Foreground of the character element that covers the offset.
     */
    static Color fg(StyledDocument doc, int off)
    {
        return StyleConstants.getForeground(doc.getCharacterElement(off).getAttributes());
    }

    /**
     * A colorer with no lexer and no document is built only to read the foreground of a style tag.
     */
    static Color color(String tag)
    {
        return StyleConstants.getForeground(new SyntaxColorer(null)
        {
            public StyledDocument getDocument()
            {
                return null;
            }
        }.getStyle(tag));
    }

    private static SyntaxColorer colorer(final StyledDocument doc, SyntaxLexer lexer)
    {
        return new SyntaxColorer(lexer)
        {
            public StyledDocument getDocument()
            {
                return doc;
            }
        };
    }

    @Test(timeout = 10000)
    public void testColorsTokensImmediately()
        throws Exception
    {
        StyledDocument doc = new DefaultStyledDocument();
        doc.insertString(0, "select 'x' -- c", null);
        SyntaxColorer colorer = colorer(doc, new CountingLexer());
        colorer.setUpdateImmediately(true);
        colorer.reset();
        // In "select 'x' -- c", offset 0 is in the keyword, offset 8 is the x inside the quotes,
        // and offset 12 is the second dash of the comment.
        assertEquals(color("reservedWord"), fg(doc, 0));
        assertEquals(color("literal"), fg(doc, 8));
        assertEquals(color("comment"), fg(doc, 12));
    }

    /**
     * By default requests wait for the event thread and merge into one pass, which replaces the
     * attributes already on each token.
     */
    @Test(timeout = 10000)
    public void testRequestsMergeIntoOneLaterPassThatReplaces()
        throws Exception
    {
        final StyledDocument doc = new DefaultStyledDocument();
        doc.insertString(0, "a 1", null);
        SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setBold(bold, true);
        // Makes all three characters bold, so the test can show that coloring replaces attributes
        // rather than adding to them.
        doc.setCharacterAttributes(0, 3, bold, false);
        final CountingLexer lexer = new CountingLexer();
        final SyntaxColorer colorer = colorer(doc, lexer);
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                colorer.reset();
                colorer.getColorer().color(0, 1);
                // The event thread is busy with this task, so the queued pass cannot have run the
                // lexer yet.
                assertEquals(0, lexer.resets);
            }
        });
        // This empty task runs only after the queued coloring pass has finished.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
            }
        });
        // Two requests produced a single lexer reset, so they were merged into one pass.
        assertEquals(1, lexer.resets);
        assertEquals(color("literal"), fg(doc, 2));
        // The bold set earlier is gone, so the pass replaced the token's attributes.
        assertFalse(StyleConstants.isBold(doc.getCharacterElement(0).getAttributes()));
    }
}
