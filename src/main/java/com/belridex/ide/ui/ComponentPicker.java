package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XPanel;

/**
 * Base panel for pickers that are themselves the component they show.
 */
public abstract class ComponentPicker
    extends XPanel
    implements Picker
{
}
