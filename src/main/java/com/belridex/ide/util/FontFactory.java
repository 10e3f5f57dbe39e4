/*
 * Builds AWT Fonts from font names and point sizes read from localized messages, and caches each
 * font by name, style and size. Shortcut methods pick DEFAULT as the name; the get* methods take a
 * name and fix the style and size; all of them end in getFont(). The input-label fonts come from
 * the current look and feel instead of the cache.
 */
package com.belridex.ide.util;

import java.awt.Font;
import java.util.Map;

import javax.swing.UIManager;

import org.apache.openjpa.lib.util.Localizer;
import org.apache.openjpa.lib.util.ReferenceHashMap;
import org.apache.openjpa.lib.util.ReferenceMap;

/**
 * Utility for retrieving {@link Font}s.
 */
public class FontFactory
{
    private static final Localizer _loc = Localizer.forPackage(FontFactory.class);
    /**
     * Values are weak, so a font nobody holds can be reclaimed and is rebuilt on the next request.
     */
    private static final Map _cache = new ReferenceHashMap(ReferenceMap.HARD, ReferenceMap.WEAK);

    /**
     * These initializers use _loc, so they must stay below its declaration. Each name message is
     * trimmed of surrounding whitespace.
     */
    public static final String DEFAULT = 
        _loc.get("font-default").getMessage().trim();
    public static final String DIALOG = 
        _loc.get("font-dialog").getMessage().trim();
    public static final String DIALOG_INPUT = 
        _loc.get("font-dialoginput").getMessage().trim();
    public static final String MONO = 
        _loc.get("font-mono").getMessage().trim();
    public static final String SERIF = 
        _loc.get("font-serif").getMessage().trim();
    public static final String SANS = 
        _loc.get("font-sans").getMessage().trim();

    /**
     * Each size message must parse as an integer, or the class fails to initialize.
     */
    public static final int SMALL = 
        Integer.parseInt(_loc.get("font-small").getMessage());
    public static final int NORMAL = 
        Integer.parseInt(_loc.get("font-normal").getMessage());
    public static final int BIG = 
        Integer.parseInt(_loc.get("font-big").getMessage());
    public static final int HUGE = 
        Integer.parseInt(_loc.get("font-huge").getMessage());

    /**
     * The shortcuts below combine DEFAULT with one style and one size from SMALL, NORMAL or BIG;
     * HUGE has no shortcut.
     */
    public static final Font plain()
    {
        return FontFactory.get(DEFAULT);
    }

    public static final Font plainSmall()
    {
        return FontFactory.getSmall(DEFAULT);
    }

    public static final Font plainBig()
    {
        return FontFactory.getBig(DEFAULT);
    }

    public static final Font italic()
    {
        return FontFactory.getItalic(DEFAULT);
    }

    public static final Font italicSmall()
    {
        return FontFactory.getItalicSmall(DEFAULT);
    }

    public static final Font italicBig()
    {
        return FontFactory.getItalicBig(DEFAULT);
    }

    public static final Font bold()
    {
        return FontFactory.getBold(DEFAULT);
    }

    public static final Font boldSmall()
    {
        return FontFactory.getBoldSmall(DEFAULT);
    }

    public static final Font boldBig()
    {
        return FontFactory.getBoldBig(DEFAULT);
    }

    public static final Font boldItalic()
    {
        return FontFactory.getBoldItalic(DEFAULT);
    }

    public static final Font boldItalicSmall()
    {
        return FontFactory.getBoldItalicSmall(DEFAULT);
    }

    public static final Font boldItalicBig()
    {
        return FontFactory.getBoldItalicBig(DEFAULT);
    }

    public static final Font get(String name)
    {
        return getFont(name, Font.PLAIN, NORMAL);
    }

    public static final Font getSmall(String name)
    {
        return getFont(name, Font.PLAIN, SMALL);
    }

    public static final Font getBig(String name)
    {
        return getFont(name, Font.PLAIN, BIG);
    }

    public static final Font getItalic(String name)
    {
        return getFont(name, Font.ITALIC, NORMAL);
    }

    public static final Font getItalicSmall(String name)
    {
        return getFont(name, Font.ITALIC, SMALL);
    }

    public static final Font getItalicBig(String name)
    {
        return getFont(name, Font.ITALIC, BIG);
    }

    public static final Font getBold(String name)
    {
        return getFont(name, Font.BOLD, NORMAL);
    }

    public static final Font getBoldSmall(String name)
    {
        return getFont(name, Font.BOLD, SMALL);
    }

    public static final Font getBoldBig(String name)
    {
        return getFont(name, Font.BOLD, BIG);
    }

    /**
     * ITALIC (2) plus BOLD (1) gives 3, the same value as OR-ing the two flags.
     */
    public static final Font getBoldItalic(String name)
    {
        return getFont(name, Font.ITALIC + Font.BOLD, NORMAL);
    }

    public static final Font getBoldItalicSmall(String name)
    {
        return getFont(name, Font.ITALIC + Font.BOLD, SMALL);
    }

    public static final Font getBoldItalicBig(String name)
    {
        return getFont(name, Font.ITALIC + Font.BOLD, BIG);
    }

    /**
     * Derives a bold copy of the look-and-feel font at its own size.
     */
    public static final Font inputLabelBold()
    {
        return inputLabelPlain().deriveFont(Font.BOLD);
    }

    /**
     * Uses the look and feel's option pane message font, or SansSerif plain 12 when none is set.
     * The result is never cached here.
     */
    public static final Font inputLabelPlain()
    {
        Font f = UIManager.getFont("OptionPane.messageFont");
        if (f == null)
            f = new Font("SansSerif", Font.PLAIN, 12);
        return f;
    }

    /**
     * A null name falls back to DEFAULT.
     */
    public static final Font getFont(String name, int style, int size)
    {
        if (name == null)
            name = DEFAULT;

        // For example, name Serif, bold italic (3) and size 12 give the key Serif-3-12.
        String key = name + "-" + style + "-" + size;
        Font f = (Font) _cache.get(key);
        if (f == null)
        {
            f = new Font(name, style, size);
            _cache.put(key, f);
        }

        return f;
    }
}
