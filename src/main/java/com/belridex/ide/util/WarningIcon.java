package com.belridex.ide.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Wrapper component that shows a small warning sign in the lower right
 * hand corner of the contained icon.
 */
public class WarningIcon
    extends MultiIcon
{
    /**
     * Loaded once from warning.gif beside this class and shared by all instances.
     */
    private static final Icon WARNING =
        new ImageIcon(WarningIcon.class.getResource("warning.gif"));

    public WarningIcon(Icon inner)
    {
        super(new Icon[]{inner, WARNING},
            new float[]{1, 0.92f});
    }

    public WarningIcon()
    {
        super (new Icon[] { WARNING }, new float[] { 1f });
    }
}
