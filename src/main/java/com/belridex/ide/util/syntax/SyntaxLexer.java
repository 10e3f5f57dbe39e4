package com.belridex.ide.util.syntax;

import java.io.IOException;
import java.io.Reader;
import java.util.Set;

/**
 * Splits text into {@link SyntaxToken}s for colouring and completion.
 */
public interface SyntaxLexer
{
    /**
     * Restarts the lexer on the given input.
     */
    public void reset(Reader in)
        throws IOException;

    /**
     * Returns the next token, or null at the end of the input.
     */
    public SyntaxToken getNextToken()
        throws IOException;

    /**
     * Returns the completions (Strings) of the given token, or null for none.
     */
    public Set complete(SyntaxToken tok);

    /**
     * Whether the given completion replaces the token rather than follows it.
     */
    public boolean isReplaceable(SyntaxToken tok, String item);
}

// EOF
