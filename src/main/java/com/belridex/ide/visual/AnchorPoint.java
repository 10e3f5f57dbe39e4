package com.belridex.ide.visual;

/**
 * A connector end placed by an {@link AnchorSet}: a directed point plus the
 * length the connector runs straight out of the box before it turns.
 */
public class AnchorPoint
    extends DirectedPoint
{
    public int length;

    public AnchorPoint(DirectedPoint p, int length)
    {
        this(p.x, p.y, p.direction, length);
    }

    public AnchorPoint(int x, int y, int direction, int length)
    {
        super(x, y, direction);
        this.length = length;
    }
}
