/*
 * Checks that a WarningIcon wrapping an inner icon keeps the inner width and takes the height of a
 * plain warning icon, which is taller than the inner 8. It also checks that the inner icon is
 * painted at the bottom: at the same x, with y moved down by the height difference. For example,
 * painted at (3, 5) with a warning height h, the inner icon lands at y = 5 + h - 8.
 */
package com.belridex.ide.util;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

import org.junit.Test;

public class WarningIconTest
{
    @Test(timeout = 10000)
    public void overlaysTheWarningOnTheInnerIcon()
    {
        // Receives the x and y at which the inner icon is asked to paint.
        final int[] at = new int[2];
        Icon inner = new Icon() {
            public int getIconWidth() { return 40; }

            public int getIconHeight() { return 8; }

            public void paintIcon(Component c, Graphics g, int x, int y) {
                at[0] = x;
                at[1] = y;
            }
        };
        Icon icon = new WarningIcon(inner);
        Icon warning = new WarningIcon();
        assertTrue(warning.getIconHeight() > 8);
        assertEquals(40, icon.getIconWidth());
        assertEquals(warning.getIconHeight(), icon.getIconHeight());
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        icon.paintIcon(null, g, 3, 5);
        g.dispose();
        assertEquals(3, at[0]);
        assertEquals(5 + warning.getIconHeight() - 8, at[1]);
    }
}
