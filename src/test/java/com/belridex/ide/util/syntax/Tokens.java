/*
 * Turns a lexer's output into one string of "tag[start,end)" entries, so a test can compare a
 * whole tokenisation in a single assertion.
 */
package com.belridex.ide.util.syntax;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Assert;

/**
 * Lexes a text and lists its tokens as "tag[start,end)", checking that they cover the text
 * without gaps.
 */
public class Tokens
{
    public static String of(SyntaxLexer lexer, String src)
        throws IOException
    {
        lexer.reset(new StringReader(src));
        StringBuffer buf = new StringBuffer();
        int end = 0;
        for (SyntaxToken tok = lexer.getNextToken(); tok != null;
            tok = lexer.getNextToken())
        {
            // Each token must start where the previous one ended, and the first must start at 0.
            Assert.assertEquals("gap before " + tok, end, tok.getCharStart());
            end = tok.getCharEnd();
            buf.append(' ').append(tok.getSyntaxTag()).append('[')
                .append(tok.getCharStart()).append(',').append(end).append(')');
        }
        // The text must be covered to its length, so an empty text passes only when there are no
        // tokens.
        Assert.assertEquals("uncovered tail", src.length(), end);
        return buf.toString().trim();
    }
}
