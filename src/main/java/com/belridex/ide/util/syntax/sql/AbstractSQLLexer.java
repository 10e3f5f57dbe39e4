/*
 * Wraps each match of the SQL lexer in an SQLToken carrying its type, text, line and character
 * span, and maps token types to syntax tag names. Subclasses supply yytext and the position
 * getters. token records the last type and the new token in shared fields before returning it.
 */
package com.belridex.ide.util.syntax.sql;

import com.belridex.ide.util.syntax.AbstractLexer;
import com.belridex.ide.util.syntax.AbstractToken;

public abstract class AbstractSQLLexer
    extends AbstractLexer
    implements SQLConstants
{
    protected int nextState = 0;
    protected SQLToken previousToken = null;
    protected int lastToken;

    /**
     * The span runs from getCharIndex to that index plus the matched text length, so "SELECT"
     * matched at index 5 gives charStart 5 and charEnd 11. The new token then replaces
     * previousToken.
     */
    SQLToken token(int tokenID)
    {
        lastToken = tokenID;

        String text = yytext();
        previousToken = new SQLToken(tokenID,
            text, getLineIndex(), getCharIndex(),
                  getCharIndex()+text.length(),
                  previousToken);

        return previousToken;
    }

    public abstract int getLineIndex();
    public abstract int getCharIndex();
    public abstract int getColumnIndex();

    public class SQLToken
        extends AbstractToken
        implements SQLConstants
    {
        SQLToken(int tokenID, String text, int lineIndex, 
            int charStart, int charEnd, SQLToken previousToken)
        {
            super(tokenID, text, lineIndex, charStart, charEnd, 0);
        }

        public String getSyntaxTag()
        {
            // Maps token type IDs to syntax tag names; any ID not listed, such as ERROR, falls to
            // "error".
            switch (getType())
            {
            // IDs 0 and 13 are matched by raw value next to the named constants, so they must not
            // equal any of those constants' values.
            case 0:
            case STRING:
            case NUMBER:
            case PARAMETER:
                return "literal";
            case OPERATOR:
            case 13:
                return "operator";
            case KEYWORD:
                return "reservedWord";
            case WHITESPACE:
                return "text";
            case COMMENT:
                return "comment";
            case IDENTIFIER:
                return "identifier";
            default:
                return "error";
            }
        }
    }
}
