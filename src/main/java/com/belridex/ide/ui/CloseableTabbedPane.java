package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XTabbedPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A tabbed pane whose tabs each carry a close control: the tab's icon is a {@link ButtonIcon}
 * that removes the tab when clicked.
 */
public class CloseableTabbedPane
    extends XTabbedPane
{
    private static final Icon CLOSE_ICON = new ImageIcon
        (CloseableTabbedPane.class.getResource("tab_close.gif"));

    public CloseableTabbedPane()
    {
        super(TOP);
    }

    /**
     * Adds a tab with a close control and returns its component.
     */
    public Component add(String title, final Component component)
    {
        ButtonIcon close = new ButtonIcon(CLOSE_ICON, this);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                remove(component);
            }
        });
        addTab(title, close, component);
        return component;
    }

    /**
     * Also detaches the tab's close control from this pane, so it no longer takes clicks.
     */
    public void removeTabAt(int index)
    {
        Icon icon = getIconAt(index);
        super.removeTabAt(index);
        if (icon instanceof ButtonIcon)
            ((ButtonIcon) icon).setOwner(null);
    }
}
