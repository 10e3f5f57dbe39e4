/*
 * Immutable token holding its type, text, line, character offsets and next lexer state; subclasses
 * supply only getSyntaxTag, which toString also reports.
 */
package com.belridex.ide.util.syntax;

/**
 * An abstract base implementation of SyntaxToken.
 * 
 */
public abstract class AbstractToken
    implements SyntaxToken
{
    private final int type;
    private final String text;
    private final int line;
    /**
     * Offsets into the lexed text; callers take charEnd minus charStart as the length, so charEnd
     * is exclusive, e.g. "int" lexed at offset 4 gives 4 and 7.
     */
    private final int charStart;
    private final int charEnd;
    /**
     * State the lexer should resume in after this token; it is stored as given and only read back.
     */
    private final int nextState;

    public AbstractToken(int type, String text, int line,
        int charStart, int charEnd, int nextState)
    {
        this.type = type;
        this.text = text;
        this.line = line;
        this.charStart = charStart;
        this.charEnd = charEnd;
        this.nextState = nextState;
    }

    public int getType()
    { return type; }

    public String getText()
    { return text; }

    public int getLine()
    { return line; }

    public int getCharStart()
    { return charStart; }

    public int getCharEnd()
    { return charEnd; }

    public int getNextState()
    { return nextState; }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        // Object's toString supplies the class name and hash code, so tokens with equal fields
        // still print differently.
        buf.append(super.toString()).append("[");
        // getSyntaxTag is abstract here, so toString runs subclass code first.
        buf.append("syntaxTag=").append(getSyntaxTag());
        buf.append(",type=").append(getType());
        buf.append(",text=").append(getText());
        buf.append(",line=").append(getLine());
        buf.append(",charStart=").append(getCharStart());
        buf.append(",charEnd=").append(getCharEnd());
        buf.append(",nextState=").append(getNextState());
        buf.append("]");
        return buf.toString();
    }
}

// EOF
