package com.belridex.ide.util.syntax.sql;

/**
 * Token types of the SQL lexer; each maps to a style in
 * {@link AbstractSQLLexer.SQLToken#getSyntaxTag}.
 */
public interface SQLConstants
{
    public static final int OPERATOR = 1;
    public static final int STRING = 2;
    public static final int ERROR = 3;
    public static final int KEYWORD = 4;
    public static final int WHITESPACE = 5;
    public static final int COMMENT = 6;
    public static final int NUMBER = 7;
    public static final int IDENTIFIER = 14;
    public static final int PARAMETER = 15;
}

// EOF
