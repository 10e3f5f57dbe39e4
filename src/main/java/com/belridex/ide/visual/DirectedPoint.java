package com.belridex.ide.visual;

import java.awt.Point;

/**
 * A point on the side of an actor's box, with the side the connector leaves
 * from: {@link javax.swing.SwingConstants#NORTH}, EAST, SOUTH or WEST.
 */
public class DirectedPoint
    extends Point
{
    public int direction;

    public DirectedPoint(int x, int y, int direction)
    {
        super(x, y);
        this.direction = direction;
    }
}
