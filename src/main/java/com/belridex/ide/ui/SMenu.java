package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XMenu;
import com.belridex.ide.ui.swing.XMenuItem;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A small menu tree over Swing menus. Each node wraps a popup menu ({@link Pop}), a submenu or
 * an item; submenus are found by label and created on first use.
 */
public class SMenu
{
    private final JComponent _comp;
    private final Map _subs = new HashMap();

    /**
     * A submenu node with the given label.
     */
    public SMenu(String label)
    {
        this(new XMenu(label));
    }

    private SMenu(JComponent comp)
    {
        _comp = comp;
    }

    /**
     * @return the wrapped popup menu, menu or menu item
     */
    public JComponent getComponent()
    {
        return _comp;
    }

    /**
     * @return the popup menu of this root or submenu
     */
    public JPopupMenu getPopup()
    {
        if (_comp instanceof JPopupMenu)
            return (JPopupMenu) _comp;
        return ((JMenu) getContainer()).getPopupMenu();
    }

    /**
     * Adds an item with the label and listener to this menu.
     *
     * @return the node of the new item
     */
    public SMenu addItem(String label, ActionListener listener)
    {
        JComponent container = getContainer();
        JMenuItem item = new XMenuItem(label);
        item.addActionListener(listener);
        container.add(item);
        return new SMenu(item);
    }

    /**
     * Returns the submenu with the label, adding it to this menu if absent.
     */
    public synchronized SMenu get(String label)
    {
        JComponent container = getContainer();
        SMenu sub = (SMenu) _subs.get(label);
        if (sub == null)
        {
            sub = new SMenu(label);
            container.add(sub._comp);
            _subs.put(label, sub);
        }
        return sub;
    }

    /**
     * Items hold no children, so only a popup or a submenu can be added to.
     */
    private JComponent getContainer()
    {
        if (_comp instanceof JPopupMenu || _comp instanceof JMenu)
            return _comp;
        throw new IllegalStateException("not a menu: "
            + ((JMenuItem) _comp).getText());
    }

    /**
     * The root of a menu tree, shown as a popup menu.
     */
    public static class Pop
        extends SMenu
    {
        public Pop()
        {
            super(new JPopupMenu());
        }
    }
}
