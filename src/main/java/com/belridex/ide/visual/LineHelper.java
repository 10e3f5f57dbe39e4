package com.belridex.ide.visual;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import javax.swing.SwingConstants;

/**
 * Connector geometry: the facing sides of two boxes, the connector styles
 * (straight line, cubic Bezier, spline) and arrow heads. Connectors run
 * straight out of a box for the anchor's lead-out length before they turn.
 */
public class LineHelper
{
    private static final int ARROW_LENGTH = 8;
    private static final int ARROW_WIDTH = 4;

    /**
     * A way of drawing a connector between two anchors.
     */
    public static abstract class ConnectorStyle
    {
        /**
         * Id of this style, as taken by {@link DefaultGraphUI#setLineStyle}.
         */
        public abstract int getConnectorId();

        public abstract Shape connect(AnchorPoint from, AnchorPoint to);
    }

    /**
     * Straight segments: out of the box, across, into the other box.
     */
    public static class LineStyle
        extends ConnectorStyle
    {
        public int getConnectorId()
        {
            return 0;
        }

        public Shape connect(AnchorPoint from, AnchorPoint to)
        {
            Point2D a = leadOut(from);
            Point2D b = leadOut(to);
            GeneralPath path = new GeneralPath();
            path.moveTo(from.x, from.y);
            path.lineTo((float) a.getX(), (float) a.getY());
            path.lineTo((float) b.getX(), (float) b.getY());
            path.lineTo(to.x, to.y);
            return path;
        }
    }

    /**
     * A cubic Bezier curve between the lead-out ends, its control points
     * further out in the directions the ends leave their boxes.
     */
    public static class BezierStyle
        extends ConnectorStyle
    {
        public int getConnectorId()
        {
            return 1;
        }

        public Shape connect(AnchorPoint from, AnchorPoint to)
        {
            Point2D a = leadOut(from);
            Point2D b = leadOut(to);
            double reach = Math.max(20, a.distance(b) / 2);
            GeneralPath path = new GeneralPath();
            path.moveTo(from.x, from.y);
            path.lineTo((float) a.getX(), (float) a.getY());
            path.curveTo(
                (float) (a.getX() + dx(from.direction) * reach),
                (float) (a.getY() + dy(from.direction) * reach),
                (float) (b.getX() + dx(to.direction) * reach),
                (float) (b.getY() + dy(to.direction) * reach),
                (float) b.getX(), (float) b.getY());
            path.lineTo(to.x, to.y);
            return path;
        }
    }

    /**
     * A smooth quadratic spline between the lead-out ends, guided by the
     * two corners of a stepped route that turns halfway between them.
     */
    public static class SplineStyle
        extends ConnectorStyle
    {
        public int getConnectorId()
        {
            return 2;
        }

        public Shape connect(AnchorPoint from, AnchorPoint to)
        {
            Point2D a = leadOut(from);
            Point2D b = leadOut(to);
            double half = (dy(from.direction) != 0)
                ? Math.abs(b.getY() - a.getY()) / 2
                : Math.abs(b.getX() - a.getX()) / 2;
            double x1 = a.getX() + dx(from.direction) * half;
            double y1 = a.getY() + dy(from.direction) * half;
            double x2 = b.getX() + dx(to.direction) * half;
            double y2 = b.getY() + dy(to.direction) * half;
            GeneralPath path = new GeneralPath();
            path.moveTo(from.x, from.y);
            path.lineTo((float) a.getX(), (float) a.getY());
            path.quadTo((float) x1, (float) y1,
                (float) ((x1 + x2) / 2), (float) ((y1 + y2) / 2));
            path.quadTo((float) x2, (float) y2,
                (float) b.getX(), (float) b.getY());
            path.lineTo(to.x, to.y);
            return path;
        }
    }

    /**
     * The style with the given id; the straight line for an unknown id.
     */
    public static ConnectorStyle getStyle(int connectorId)
    {
        switch (connectorId)
        {
        case 1:
            return new BezierStyle();
        case 2:
            return new SplineStyle();
        default:
            return new LineStyle();
        }
    }

    /**
     * The middle of the side of box <code>from</code> that faces box
     * <code>to</code>: bottom or top if <code>to</code> lies wholly below or
     * above, else right or left.
     */
    public static DirectedPoint facing(Rectangle from, Rectangle to)
    {
        if (to.y >= from.y + from.height)
            return new DirectedPoint(from.x + from.width / 2,
                from.y + from.height, SwingConstants.SOUTH);
        if (to.y + to.height <= from.y)
            return new DirectedPoint(from.x + from.width / 2, from.y,
                SwingConstants.NORTH);
        if (to.getCenterX() >= from.getCenterX())
            return new DirectedPoint(from.x + from.width,
                from.y + from.height / 2, SwingConstants.EAST);
        return new DirectedPoint(from.x, from.y + from.height / 2,
            SwingConstants.WEST);
    }

    /**
     * A filled arrow head with its tip at the given end, pointing into the
     * box the end lies on.
     */
    public static Shape arrowHead(DirectedPoint end)
    {
        int dx = dx(end.direction);
        int dy = dy(end.direction);
        GeneralPath path = new GeneralPath();
        path.moveTo(end.x, end.y);
        path.lineTo(end.x + dx * ARROW_LENGTH - dy * ARROW_WIDTH,
            end.y + dy * ARROW_LENGTH - dx * ARROW_WIDTH);
        path.lineTo(end.x + dx * ARROW_LENGTH + dy * ARROW_WIDTH,
            end.y + dy * ARROW_LENGTH + dx * ARROW_WIDTH);
        path.closePath();
        return path;
    }

    /**
     * The end of the straight run out of the box.
     */
    static Point2D leadOut(AnchorPoint p)
    {
        return new Point2D.Double(p.x + dx(p.direction) * p.length,
            p.y + dy(p.direction) * p.length);
    }

    private static int dx(int direction)
    {
        return (direction == SwingConstants.EAST) ? 1
            : (direction == SwingConstants.WEST) ? -1 : 0;
    }

    private static int dy(int direction)
    {
        return (direction == SwingConstants.SOUTH) ? 1
            : (direction == SwingConstants.NORTH) ? -1 : 0;
    }
}
