package com.belridex.ide.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import com.belridex.ide.ui.swing.XDialog;
import org.apache.openjpa.lib.util.Localizer;

/**
 * Static user interface and text utilities.
 */
public final class IdeUtils {

    private static final int TOOLTIP_WIDTH = 60;

    private IdeUtils() {
    }

    /**
     * Centers the window over the parent, or on the screen if null.
     */
    public static void center(Window w, Component parent) {
        w.setLocationRelativeTo(parent);
    }

    /**
     * Returns the colour given as <code>#RRGGBB</code> under the key,
     * or black if the key is missing or its value is not a colour.
     */
    public static Color getColor(Localizer loc, String key) {
        Color color = getColorOrNull(loc, key);
        return (color == null) ? Color.black : color;
    }

    private static Color getColorOrNull(Localizer loc, String key) {
        String val = getValue(loc, key);
        if (val == null)
            return null;
        try {
            return Color.decode(val);
        } catch (RuntimeException re) {
            return null;
        }
    }

    /**
     * Returns the value of the key, or null if the bundle lacks it.
     */
    private static String getValue(Localizer loc, String key) {
        try {
            String val = loc.get(key).getMessage();
            if (val == null || val.equals(key))
                return null;
            return val.trim();
        } catch (RuntimeException re) {
            return null;
        }
    }

    /**
     * Sets the font family, size, bold, italic, foreground and background
     * of the style from the keys with the given prefix; absent or bad
     * values leave the attribute unset.
     */
    public static void setStyle(Style style, Localizer loc, String prefix) {
        String val = getValue(loc, prefix + "family");
        if (val != null)
            StyleConstants.setFontFamily(style, val);
        val = getValue(loc, prefix + "size");
        if (val != null) {
            try {
                StyleConstants.setFontSize(style, Integer.parseInt(val));
            } catch (NumberFormatException nfe) {
            }
        }
        val = getValue(loc, prefix + "bold");
        if (val != null)
            StyleConstants.setBold(style, Boolean.valueOf(val).booleanValue());
        val = getValue(loc, prefix + "italic");
        if (val != null)
            StyleConstants.setItalic(style,
                Boolean.valueOf(val).booleanValue());
        Color color = getColorOrNull(loc, prefix + "foreground");
        if (color != null)
            StyleConstants.setForeground(style, color);
        color = getColorOrNull(loc, prefix + "background");
        if (color != null)
            StyleConstants.setBackground(style, color);
    }

    /**
     * Returns true if the string is null or blank.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Wraps the text into an HTML tool tip with line breaks at about
     * 60 characters, or returns null for empty text.
     */
    public static String wrapToolTip(String text) {
        if (isEmpty(text))
            return null;
        StringBuffer buf = new StringBuffer("<html>");
        int lineLength = 0;
        String[] words = text.trim().split(" ");
        for (int i = 0; i < words.length; i++) {
            if (lineLength > 0 && lineLength + words[i].length()
                > TOOLTIP_WIDTH) {
                buf.append("<br>");
                lineLength = 0;
            } else if (i > 0) {
                buf.append(' ');
                lineLength++;
            }
            buf.append(escape(words[i]));
            lineLength += words[i].length();
        }
        return buf.append("</html>").toString();
    }

    private static String escape(String str) {
        return str.replaceAll("&", "&amp;").replaceAll("<", "&lt;").
            replaceAll(">", "&gt;");
    }

    /**
     * Returns the throwable followed by its chain of causes.
     */
    public static Throwable[] parseThrowable(Throwable t) {
        List chain = new ArrayList();
        for (; t != null && !chain.contains(t); t = t.getCause())
            chain.add(t);
        return (Throwable[]) chain.toArray(new Throwable[chain.size()]);
    }

    /**
     * Sizes the table's viewport to show the given number of rows.
     */
    public static void setTableScroll(JTable table, int rows) {
        Dimension size = table.getPreferredScrollableViewportSize();
        table.setPreferredScrollableViewportSize(new Dimension(size.width,
            rows * table.getRowHeight()));
    }

    /**
     * Shows the component in a modal dialog and returns once it is closed.
     */
    public static void showInDialog(Component parent, JComponent c,
        String title) {
        Window window = (parent == null) ? null
            : SwingUtilities.getWindowAncestor(parent);
        JDialog dialog = new XDialog((java.awt.Frame) null, title, true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(c);
        dialog.pack();
        center(dialog, window);
        dialog.setVisible(true);
    }
}
