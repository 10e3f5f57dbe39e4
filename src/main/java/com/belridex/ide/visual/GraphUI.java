package com.belridex.ide.visual;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;

import org.apache.openjpa.lib.graph.Edge;

/**
 * Rendering facility of a {@link GraphComponent}: makes its layouts, sizes
 * and draws its actors and edges. The graphics handed in are already scaled
 * by the zoom, so everything is drawn in layout units. The selection
 * handed in may be null.
 */
public interface GraphUI
{
    /**
     * A fresh layout for each call.
     */
    public GraphLayout newLayout();

    /**
     * Size of the actor's box in layout units.
     */
    public Dimension getUnscaledSize(ActorInfo info);

    /**
     * Draws an edge between two actors; does nothing if either is null.
     */
    public void drawEdge(Edge edge, ActorInfo from, ActorInfo to,
        AnchorSet anchors, GraphSelection sel, Graphics2D g);

    public void drawActor(ActorInfo info, GraphComponent comp,
        AnchorSet anchors, GraphSelection sel, Graphics2D g);

    /**
     * Draws the rubber band of a connector drawing from the selection to
     * the cursor (in layout units).
     */
    public void drawing(Drawing drawing, GraphSelection sel,
        AnchorSet anchors, Point cursor, Graphics2D g);
}
