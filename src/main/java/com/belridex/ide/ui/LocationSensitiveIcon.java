package com.belridex.ide.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * An icon that remembers where it was last painted, so mouse events can be
 * tested against its bounds. A new instance takes over the bounds of the
 * instance last asked by {@link #contains} until it paints itself, so an
 * icon swapped on hover keeps its place before the next repaint.
 */
public class LocationSensitiveIcon
    implements Icon
{
    /**
     * The instance whose contains ran last; only used on the event thread.
     */
    private static LocationSensitiveIcon _lastAsked = null;

    private final Icon _icon;
    private Component _component = null;
    private Rectangle _bounds = null;

    /**
     * The icon may be null: the result then has no size and contains nothing.
     */
    public LocationSensitiveIcon(Icon icon) {
        _icon = icon;
        LocationSensitiveIcon last = _lastAsked;
        if (last != null && last._bounds != null) {
            _component = last._component;
            _bounds = new Rectangle(last._bounds);
        }
    }

    public int getIconWidth() {
        return (_icon == null) ? 0 : _icon.getIconWidth();
    }

    public int getIconHeight() {
        return (_icon == null) ? 0 : _icon.getIconHeight();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        _component = c;
        _bounds = new Rectangle(x, y, getIconWidth(), getIconHeight());
        if (_icon != null)
            _icon.paintIcon(c, g, x, y);
    }

    /**
     * Whether the event's point, converted from its component to the one
     * this icon was painted in, lies inside the last painted bounds.
     */
    public boolean contains(MouseEvent e) {
        _lastAsked = this;
        if (_icon == null || _component == null || _bounds == null)
            return false;

        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(),
            _component);
        return _bounds.contains(p);
    }
}
