/*
 * Wraps a GraphSelection in an event whose source is the GraphComponent where it happened; the
 * node and offset getters read through to that selection.
 */
package com.belridex.ide.visual;

import java.awt.Point;
import java.util.EventObject;

/**
 * Sent to {@link GraphSelectionListener}s when an actor is selected.
 */
public class GraphSelectionEvent
    extends EventObject
{
    private final GraphSelection _selection;

    public GraphSelectionEvent(GraphComponent source, GraphSelection selection)
    {
        super(source);
        _selection = selection;
    }

    public GraphSelection getSelection()
    {
        return _selection;
    }

    /**
     * The selection takes the node from its ActorInfo.
     */
    public Object getNode()
    {
        return _selection.getNode();
    }

    public Point getOffset()
    {
        return _selection.getOffset();
    }
}
