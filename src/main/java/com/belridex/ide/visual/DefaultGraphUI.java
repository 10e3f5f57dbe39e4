/*
 * Sizes each actor box from the node's string measured in a fixed font, then rebuilds that box
 * from the actor's top-left corner each time it paints, so actors, edge ends and the rubber band
 * agree on the same bounds. Edge ends come from LineHelper.facing between two boxes, passed
 * through the AnchorSet, and the line shape comes from the current connector style, which
 * setLineStyle can replace.
 */
package com.belridex.ide.visual;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.apache.openjpa.lib.graph.Edge;

/**
 * Default rendering: each actor is a box holding the node's string, each
 * edge a connector of the current line style from the facing side of one
 * box to the other's, with an arrow head at its target.
 */
public class DefaultGraphUI
    implements GraphUI
{
    private static final Font FONT = new Font("Dialog", Font.PLAIN, 12);
    // measures text without a Graphics, so sizes are known outside paint
    private static final FontRenderContext FRC =
        new FontRenderContext(null, true, true);
    /**
     * Margin on every side of the text: text 40.3 by 14.1 units gives a box of 41 + 10 = 51 by 15
     * + 10 = 25.
     */
    private static final int PAD = 5;
    private static final Color FILL = new Color(255, 255, 225);
    private static final Color SELECTED_FILL = new Color(180, 205, 255);
    private static final Color LINE = Color.darkGray;
    private static final Color SELECTED_LINE = Color.blue;
    private static final Stroke DASHED = new BasicStroke(1f,
        BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
        new float[] { 4f, 4f }, 0f);

    /**
     * Plain line connectors until setLineStyle picks another style.
     */
    private LineHelper.ConnectorStyle _style = new LineHelper.LineStyle();

    /**
     * Sets the connector style by its
     * {@link LineHelper.ConnectorStyle#getConnectorId id}.
     */
    public void setLineStyle(int connectorId)
    {
        _style = LineHelper.getStyle(connectorId);
    }

    public GraphLayout newLayout()
    {
        return new GraphLayout();
    }

    public Dimension getUnscaledSize(ActorInfo info)
    {
        Rectangle2D text = FONT.getStringBounds(
            String.valueOf(info.getNode()), FRC);
        return new Dimension((int) Math.ceil(text.getWidth()) + 2 * PAD,
            (int) Math.ceil(text.getHeight()) + 2 * PAD);
    }

    public void drawEdge(Edge edge, ActorInfo from, ActorInfo to,
        AnchorSet anchors, GraphSelection sel, Graphics2D g)
    {
        // An edge missing either actor is not drawn.
        if (from == null || to == null)
            return;
        Rectangle a = getBounds(from);
        Rectangle b = getBounds(to);
        // Each end sits on the side of its box that faces the other box.
        AnchorPoint start = anchors.adjust(LineHelper.facing(a, b));
        AnchorPoint end = anchors.adjust(LineHelper.facing(b, a));

        // Edge highlighting is read from the edge itself, and only for edges that implement
        // Selectable.
        boolean selected = (edge instanceof Selectable)
            && ((Selectable) edge).isSelected();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(selected ? SELECTED_LINE : LINE);
        g.draw(_style.connect(start, end));
        g.fill(LineHelper.arrowHead(end));
    }

    public void drawActor(ActorInfo info, GraphComponent comp,
        AnchorSet anchors, GraphSelection sel, Graphics2D g)
    {
        Rectangle box = getBounds(info);
        String text = String.valueOf(info.getNode());
        // Filled as selected only when the selection is this very ActorInfo, in line with its
        // identity equality.
        g.setColor((sel != null && sel.getSelection() == info)
            ? SELECTED_FILL : FILL);
        g.fill(box);
        g.setColor(Color.black);
        g.draw(box);
        g.setFont(FONT);
        // Baseline is the box top plus PAD plus the ascent, so the top of the text sits PAD below
        // the box edge.
        g.drawString(text, box.x + PAD,
            box.y + PAD + FONT.getLineMetrics(text, FRC).getAscent());
    }

    public void drawing(Drawing drawing, GraphSelection sel,
        AnchorSet anchors, Point cursor, Graphics2D g)
    {
        // Needs a selection holding an actor; the band starts on the side of that box facing the
        // cursor, which is given as a zero-size rectangle.
        Rectangle box = getBounds(sel.getSelection());
        AnchorPoint start = anchors.adjust(
            LineHelper.facing(box, new Rectangle(cursor)));
        // The old stroke is put back so the dashes do not carry into later painting.
        Stroke stroke = g.getStroke();
        g.setColor(SELECTED_LINE);
        g.setStroke(DASHED);
        g.draw(new Line2D.Double(start, cursor));
        g.setStroke(stroke);
    }

    private Rectangle getBounds(ActorInfo info)
    {
        return new Rectangle(info, getUnscaledSize(info));
    }
}
