package com.belridex.ide.util.syntax.xml;

import com.belridex.ide.util.syntax.AbstractLexer;
import com.belridex.ide.util.syntax.AbstractToken;

public abstract class AbstractXMLLexer
    extends AbstractLexer
    implements XMLConstants
{
    protected int nextState = 0;
    protected XMLToken previousToken = null;

    XMLToken token(int tokenID)
    {
        return token(tokenID, null);
    }

    /**
     * A non-null val replaces the matched text, and the end offset follows that string's length
     * rather than yytext(); e.g. start 10 with a 4-char val gives end 14.
     */
    XMLToken token(int tokenID, Object val)
    {
        lastToken = tokenID;

        String text = (val != null) ? val.toString() : yytext();
        int start = getCharIndex();
        int end = getCharIndex() + text.length();

        previousToken = new XMLToken(tokenID, text, getLineIndex(),
            start, end, previousToken);
        return previousToken;
    }

    public abstract int getLineIndex();
    public abstract int getCharIndex();
    public abstract int getColumnIndex();
    public abstract char[] getBuffer();

    protected StringBuffer string = new StringBuffer();
    protected int lastToken;

    public class XMLToken
        extends AbstractToken
        implements XMLConstants
    {
        XMLToken(int tokenID, String text, int lineIndex, 
            int charStart, int charEnd, XMLToken parent)
        {
            super(tokenID, text, lineIndex, charStart, charEnd, 0);
        }

        public String getSyntaxTag()
        {
            // Types 3 and 10 share reservedWord and 4, 8 and 9 share comment; IDs not listed, such
            // as 0, 6 and 7, return "error".
            switch (getType())
            {
            case 1:
                return "identifier";
            case 2:
                return "literal";
            case 3:
            case 10:
                return "reservedWord";
            case 4:
            case 8:
            case 9:
                return "comment";
            case 5:
                return "whitespace";
            case 11:
                return "text";
            default:
                return "error";
            }
        }
    }
}
