package com.belridex.ide.util.syntax;

/**
 * A token read by a {@link SyntaxLexer}: its type, text, span and the style name it is coloured
 * with.
 */
public interface SyntaxToken
{
    /**
     * Returns the style name of the token, a key of the colorer's style map.
     */
    public String getSyntaxTag();

    public int getType();

    public String getText();

    public int getLine();

    /**
     * Returns the offset of the token's first character.
     */
    public int getCharStart();

    /**
     * Returns the offset one past the token's last character.
     */
    public int getCharEnd();

    public int getNextState();
}

// EOF
