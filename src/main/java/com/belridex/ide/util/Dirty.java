package com.belridex.ide.util;

/**
 * Something that tracks unsaved changes and tells its {@link DirtyListener}s when its dirty state
 * is set.
 */
public interface Dirty
{
    public boolean isDirty();

    public void setDirty(boolean dirty);

    public void addDirtyListener(DirtyListener listener);

    public void removeDirtyListener(DirtyListener listener);
}
