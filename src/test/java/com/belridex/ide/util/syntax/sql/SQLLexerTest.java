/*
 * Tests SQLLexer through Tokens.of, which rejects gaps, so each expected string also shows that
 * every character belongs to some token.
 */
package com.belridex.ide.util.syntax.sql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.belridex.ide.util.syntax.Tokens;

public class SQLLexerTest
{
    @Test(timeout = 10000)
    public void testTokensHaveTagsAndSpans()
        throws Exception
    {
        // "Select", "FROM" and "where" are all reserved words whatever their case; the doubled
        // quote keeps 'it''s' as one 7-character literal; ?1 splits into an operator and a
        // literal.
        assertEquals("reservedWord[0,6) text[6,7) identifier[7,8) text[8,9)"
            + " reservedWord[9,13) text[13,14) identifier[14,15) text[15,16)"
            + " reservedWord[16,21) text[21,22) identifier[22,23) operator[23,24)"
            + " literal[24,31) operator[31,32) literal[32,34)",
            Tokens.of(new SQLLexer(), "Select a FROM t where b='it''s'+?1"));
    }

    /**
     * Line comments end at the line end; quoted names are identifiers; unknown characters are
     * errors.
     */
    @Test(timeout = 10000)
    public void testCommentsQuotedNamesAndErrors()
        throws Exception
    {
        // The line comment stops before the newline, which becomes a text token.
        assertEquals("comment[0,4) text[4,5) identifier[5,8) error[8,9) literal[9,12)",
            Tokens.of(new SQLLexer(), "-- c\n\"x\"@1.5"));
    }
}
