package com.belridex.ide.util;

import java.io.File;

/**
 * Told by a {@link FileTracker} that a tracked file changed or is missing. Called on the
 * tracker's polling thread.
 */
public interface FileListener
{
    public void fileEvent(File f);
}
