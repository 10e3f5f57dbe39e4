package com.belridex.ide.visual;

/**
 * Implemented by graph edges that can be selected. Selected edges are
 * painted after the actors, so they lie on top.
 */
public interface Selectable
{
    /**
     * Whether this element is currently selected.
     */
    public boolean isSelected();
}
