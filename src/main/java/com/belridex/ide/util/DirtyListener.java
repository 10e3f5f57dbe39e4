package com.belridex.ide.util;

/**
 * Told whenever the dirty state of a {@link Dirty} is set. Called while the source holds its
 * listener lock, so an implementation must not add or remove listeners from the call.
 */
public interface DirtyListener
{
    public void dirtyChanged(Dirty source);
}
