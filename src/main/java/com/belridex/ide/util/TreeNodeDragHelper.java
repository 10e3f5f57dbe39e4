package com.belridex.ide.util;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;

import javax.swing.JTree;

/**
 * Starts the drag of a tree's selected row.
 */
public class TreeNodeDragHelper
{
    /**
     * Starts the drag that <code>event</code> recognized, carrying <code>transferable</code> and
     * reporting to <code>listener</code>.
     */
    public static void dragGestureRecognized(DragGestureEvent event, JTree tree,
        DragSourceListener listener, Transferable transferable)
    {
        event.startDrag(event.getDragAction() == DnDConstants.ACTION_MOVE
            ? DragSource.DefaultMoveDrop : DragSource.DefaultCopyDrop,
            transferable, listener);
    }
}
