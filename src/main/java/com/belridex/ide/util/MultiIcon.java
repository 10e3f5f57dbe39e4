package com.belridex.ide.util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that paints several icons over each other, in array order. Its size is the largest
 * width and height of the icons. Each icon has a factor that places it within the free space:
 * 0 puts it at the top left, 1 at the bottom right. Null icons are skipped.
 */
public class MultiIcon
    implements Icon
{
    private final Icon[] _icons;
    private final float[] _factors;

    public MultiIcon(Icon[] icons, float[] factors)
    {
        _icons = icons;
        _factors = factors;
    }

    public int getIconWidth()
    {
        int width = 0;
        for (int i = 0; i < _icons.length; i++)
            if (_icons[i] != null)
                width = Math.max(width, _icons[i].getIconWidth());
        return width;
    }

    public int getIconHeight()
    {
        int height = 0;
        for (int i = 0; i < _icons.length; i++)
            if (_icons[i] != null)
                height = Math.max(height, _icons[i].getIconHeight());
        return height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        int width = getIconWidth();
        int height = getIconHeight();
        for (int i = 0; i < _icons.length; i++)
        {
            if (_icons[i] == null)
                continue;
            int dx = Math.round((width - _icons[i].getIconWidth()) * _factors[i]);
            int dy = Math.round((height - _icons[i].getIconHeight()) * _factors[i]);
            _icons[i].paintIcon(c, g, x + dx, y + dy);
        }
    }
}
