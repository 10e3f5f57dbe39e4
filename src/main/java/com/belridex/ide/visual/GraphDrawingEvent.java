package com.belridex.ide.visual;

import java.awt.Point;

/**
 * Sent to {@link GraphSelectionListener}s when a connector has been drawn
 * from the selected actor to another one.
 */
public class GraphDrawingEvent
    extends GraphSelectionEvent
{
    private final ActorInfo _to;
    private final Point _offsetTo;

    public GraphDrawingEvent(GraphComponent source, GraphSelection from,
        ActorInfo to, Point offsetTo)
    {
        super(source, from);
        _to = to;
        _offsetTo = offsetTo;
    }

    public Object getFromNode()
    {
        return getNode();
    }

    public Point getOffsetFrom()
    {
        return getOffset();
    }

    public Object getToNode()
    {
        return _to.getNode();
    }

    /**
     * Offset of the click inside the target actor, in layout units.
     */
    public Point getOffsetTo()
    {
        return _offsetTo;
    }
}
