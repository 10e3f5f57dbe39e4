package com.belridex.ide.visual;

/**
 * Marker for a connector drawing session. A context provider hands one to
 * {@link GraphComponent#startDrawing}; the component only passes it on to
 * {@link GraphUI#drawing} while the rubber band is painted.
 */
public interface Drawing
{
}
