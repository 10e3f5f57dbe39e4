package com.belridex.ide.util.syntax.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.belridex.ide.util.syntax.Tokens;

public class XMLLexerTest
{
    @Test(timeout = 10000)
    public void testTokensHaveTagsAndSpans()
        throws Exception
    {
        assertEquals("reservedWord[0,1) identifier[1,2) whitespace[2,3) identifier[3,4)"
            + " reservedWord[4,5) literal[5,8) reservedWord[8,9) comment[9,19)"
            + " reservedWord[19,21) identifier[21,22) reservedWord[22,23)",
            Tokens.of(new XMLLexer(), "<a b=\"c\"><!-- x --></a>"));
    }

    /**
     * Names and values only count inside a tag; outside, the same characters are text.
     * Declarations, CDATA and doctypes are whole tokens.
     */
    @Test(timeout = 10000)
    public void testTagStateAndWholeTokens()
        throws Exception
    {
        assertEquals("reservedWord[0,13) reservedWord[13,14) identifier[14,15)"
            + " reservedWord[15,17) text[17,23) comment[23,36) comment[36,56)",
            Tokens.of(new XMLLexer(), "<?xml a='1'?><x/> b=\"c\"<![CDATA[<]]><!DOCTYPE x [<!-->]>"));
    }
}
