package com.belridex.ide.visual;

import java.util.EventListener;

/**
 * Notified of the selections made in a {@link GraphComponent}.
 */
public interface GraphSelectionListener
    extends EventListener
{
    /**
     * An actor was selected by a click, double click or popup click.
     */
    public void nodeSelected(GraphSelectionEvent gse);

    /**
     * A connector was drawn from the selection to another actor.
     */
    public void drewSelection(GraphDrawingEvent gde);

    /**
     * The selection was cancelled.
     */
    public void selectionCancelled();
}
