package com.belridex.ide.util.syntax.java;

/**
 * Token types of the Java lexer; each maps to a style in
 * {@link AbstractJavaLexer.JavaToken#getSyntaxTag}.
 */
public interface JavaConstants
{
    public static final int ERROR = 0;
    public static final int KEYWORD = 1;
    public static final int OPERATOR = 2;
    public static final int INT = 6;
    public static final int STRING = 12;
    public static final int CHAR = 13;
    public static final int SEPARATOR = 15;
    public static final int FLOAT = 31;
    public static final int IDENTIFIER = 35;
    public static final int BOOLEAN = 60;
    public static final int NULL = 82;
    public static final int COMMENT = 108;
    public static final int WHITESPACE = 109;
}

// EOF
