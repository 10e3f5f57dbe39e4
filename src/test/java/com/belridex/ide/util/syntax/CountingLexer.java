package com.belridex.ide.util.syntax;

import java.io.IOException;
import java.io.Reader;
import java.util.Set;

import com.belridex.ide.util.syntax.sql.SQLLexer;

/**
 * An SQL lexer that counts its resets (one per colouring pass) and offers set completions.
 */
public class CountingLexer
    extends SQLLexer
{
    public int resets;
    public Set items;
    public boolean replace;

    public void reset(Reader in)
        throws IOException
    {
        resets++;
        super.reset(in);
    }

    public Set complete(SyntaxToken tok)
    {
        return items;
    }

    public boolean isReplaceable(SyntaxToken tok, String item)
    {
        return replace;
    }
}
