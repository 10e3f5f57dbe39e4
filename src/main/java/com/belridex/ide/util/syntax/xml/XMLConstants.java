package com.belridex.ide.util.syntax.xml;

/**
 * Token types of the XML lexer; each maps to a style in
 * {@link AbstractXMLLexer.XMLToken#getSyntaxTag}.
 */
public interface XMLConstants
{
    public static final int ERROR = 0;
    /** Tag and attribute names. */
    public static final int NAME = 1;
    public static final int ATTR_VALUE = 2;
    /** The marks of a tag: &lt;, &lt;/, &gt;, /&gt; and =. */
    public static final int TAG_MARK = 3;
    public static final int COMMENT = 4;
    public static final int WHITESPACE = 5;
    public static final int CDATA = 8;
    public static final int DOCTYPE = 9;
    /** Processing instructions, such as the XML declaration. */
    public static final int PI = 10;
    public static final int TEXT = 11;
}

// EOF
