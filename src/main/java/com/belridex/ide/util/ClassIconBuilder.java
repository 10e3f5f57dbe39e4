package com.belridex.ide.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Builds small letter icons for classes: a coloured disc with a white
 * letter, drawn in code.
 */
public final class ClassIconBuilder {

    private static final int SIZE = 16;

    private static final Icon INTERFACE_ICON =
        makeIcon('I', new Color(0x5C4AA0), true);
    private static final Icon ARRAY_ICON =
        makeIcon('A', new Color(0xB07030), false);
    private static final Icon PRIMITIVE_ICON =
        makeIcon('P', new Color(0x4A7AB0), false);
    private static final Icon CLASS_ICON =
        makeIcon('C', new Color(0x5D9D6E), false);

    private ClassIconBuilder() {
    }

    /**
     * Returns a 16x16 icon: a disc of the colour with the white letter.
     */
    public static Icon makeIcon(char letter, Color color, boolean italic) {
        BufferedImage image = new BufferedImage(SIZE, SIZE,
            BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        g.fillOval(0, 0, SIZE - 1, SIZE - 1);
        g.setColor(color.darker());
        g.setStroke(new BasicStroke(1));
        g.drawOval(0, 0, SIZE - 1, SIZE - 1);
        g.setColor(Color.white);
        g.setFont(new Font("SansSerif", italic ? Font.BOLD | Font.ITALIC
            : Font.BOLD, 11));
        FontMetrics fm = g.getFontMetrics();
        String str = String.valueOf(letter);
        g.drawString(str, (SIZE - fm.stringWidth(str)) / 2,
            (SIZE - fm.getHeight()) / 2 + fm.getAscent());
        g.dispose();
        return new ImageIcon(image);
    }

    /**
     * Returns the icon for the kind of the class: interface, array,
     * primitive, wrapper or string, or other class.
     */
    public static Icon getIconForClass(Class cls) {
        if (cls == null)
            return null;
        if (cls.isInterface())
            return INTERFACE_ICON;
        if (cls.isArray())
            return ARRAY_ICON;
        if (cls.isPrimitive() || cls == String.class
            || Number.class.isAssignableFrom(cls)
            || cls == Boolean.class || cls == Character.class)
            return PRIMITIVE_ICON;
        return CLASS_ICON;
    }
}
