package com.belridex.ide.util.syntax.java;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.belridex.ide.util.syntax.Tokens;

public class JavaLexerTest
{
    @Test(timeout = 10000)
    public void testTokensHaveTagsAndSpans()
        throws Exception
    {
        assertEquals("identifier[0,2) whitespace[2,3) literal[3,6) whitespace[6,7)"
            + " identifier[7,9)", Tokens.of(new JavaLexer(), "ab 255 cd"));
        assertEquals("reservedWord[0,2) separator[2,3) identifier[3,4) operator[4,6)"
            + " literal[6,10) separator[10,11) whitespace[11,12) literal[12,15)"
            + " separator[15,16)", Tokens.of(new JavaLexer(), "if(x!=null) \"s\";"));
    }

    /**
     * Comments and literals are whole tokens even across lines, and characters no rule knows
     * still get an error token. The same lexer is reused after reset, as the colorer does.
     */
    @Test(timeout = 10000)
    public void testWholeTokensCatchAllAndReuse()
        throws Exception
    {
        JavaLexer lexer = new JavaLexer();
        assertEquals("comment[0,10) whitespace[10,11) comment[11,15) whitespace[15,16)"
            + " literal[16,19) error[19,20) literal[20,24) literal[24,28)",
            Tokens.of(lexer, "/* a\n b */ // c\n'x'#1.5f0x1F"));
        assertEquals("literal[0,1)", Tokens.of(lexer, "1"));
    }
}
