package com.belridex.ide;

import java.awt.Color;

/**
 * Labels, colours and text constants shared by the IDE components.
 */
public interface IdeConstants {

    public static final String ADD = "Add";
    public static final String REMOVE = "Remove";
    public static final String RESET = "Reset";
    public static final String CLOSE = "Close";

    public static final Color VALID_COLOR = Color.black;
    public static final Color INVALID_COLOR = Color.red;

    public static final String LINE_SEP = System.getProperty("line.separator");
}
