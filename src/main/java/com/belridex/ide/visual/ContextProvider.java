package com.belridex.ide.visual;

import java.awt.event.MouseEvent;

/**
 * Receives the popup (context) clicks of a {@link GraphComponent}.
 */
public interface ContextProvider
{
    /**
     * Called on a popup trigger.
     *
     * @param me		the mouse event
     * @param x			x position in pixels
     * @param y			y position in pixels
     * @param sel		the selection made by the click; null if the click
     *					was on empty space
     */
    public void handleContextClick(MouseEvent me, int x, int y,
        GraphSelection sel);
}
