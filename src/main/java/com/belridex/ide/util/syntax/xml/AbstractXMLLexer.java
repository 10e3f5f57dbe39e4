/*
 * Builds XMLToken objects for the XML lexer's matches and maps their types to syntax tag names.
 * Subclasses provide yytext, the position getters and getBuffer. Both token overloads end in the
 * two-argument form, which updates lastToken and previousToken before returning the new token.
 */
package com.belridex.ide.util.syntax.xml;

import com.belridex.ide.util.syntax.AbstractLexer;
import com.belridex.ide.util.syntax.AbstractToken;

public abstract class AbstractXMLLexer
    extends AbstractLexer
    implements XMLConstants
{
    protected int nextState = 0;
    protected XMLToken previousToken = null;

    /**
     * Uses the matched input as the token text.
     */
    XMLToken token(int tokenID)
    {
        return token(tokenID, null);
    }

    XMLToken token(int tokenID, Object val)
    {
        lastToken = tokenID;

        // A non-null val replaces the matched input, and the span length follows it: val "abc" at
        // char index 10 gives start 10 and end 13 whatever yytext holds.
        String text = (val != null) ? val.toString() : yytext();
        int start = getCharIndex();
        int end = getCharIndex() + text.length();

        previousToken = new XMLToken(tokenID, text, getLineIndex(),
            start, end, previousToken);
        return previousToken;
    }

    /**
     * Line and character positions of the current match, which token reads to place the span.
     */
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
            int charStart, int charEnd, XMLToken previousToken)
        {
            super(tokenID, text, lineIndex, charStart, charEnd, 0);
        }

        public String getSyntaxTag()
        {
            // TAG_MARK and PI share reservedWord and COMMENT, CDATA and DOCTYPE share comment; IDs
            // not listed, such as ERROR, 6 and 7, return "error".
            switch (getType())
            {
            case NAME:
                return "identifier";
            case ATTR_VALUE:
                return "literal";
            case TAG_MARK:
            case PI:
                return "reservedWord";
            case COMMENT:
            case CDATA:
            case DOCTYPE:
                return "comment";
            case WHITESPACE:
                return "whitespace";
            case TEXT:
                return "text";
            default:
                return "error";
            }
        }
    }
}
