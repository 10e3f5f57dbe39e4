/*
 * Builds a panel that shows a given component, by default a scroll pane holding an AddRemoveTable,
 * in the center, with a non-floating vertical toolbar on the east. The toolbar holds buttons bound
 * to the table's own add, remove, move-up and move-down actions. Every constructor chains down to
 * the six-argument one. A null icon leaves its button out. Because the buttons share the table's
 * Action objects, their enabled state follows the table's selection listener.
 */
package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XButton;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XScrollPane;
import com.belridex.ide.ui.swing.XToolBar;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 *  A wrapper around an {@link AddRemoveTable} that adds a
 *  {@link JToolBar} containing add and remove buttons.
 */
public class AddRemoveTablePanel
    extends XPanel
{
    /**
     * Kept only so getTable can return it; the panel itself shows main, not this field.
     */
    private final AddRemoveTable _table;

    /**
     *  Creates an empty table with a single column and
     *  buttons to add and remove rows.
     */
    public AddRemoveTablePanel()
    {
        this(new AddRemoveTable());
    }


    /**
     *  Wraps an existing AddRemoveTable in an AddRemoveTablePanel
     *  containing buttons to add and remove rows.
     */
    public AddRemoveTablePanel(AddRemoveTable table)
    {
        // The table is wrapped in a scroll pane so that its double-click-to-add listener, which
        // needs a JViewport parent, takes effect.
        this(new XScrollPane(table), table);
    }


    /**
     *  Wraps an existing table in an AddRemoveTablePanel.
     */
    public AddRemoveTablePanel(JComponent main, AddRemoveTable table)
    {
        this(main, table, true, true);
    }


    /**
     *  Wraps an existing table in an AddRemoveTablePanel.
     */
    public AddRemoveTablePanel(JComponent main, AddRemoveTable table,
        boolean addRemoveButtons, boolean moveButtons)
    {
        // A false flag becomes null icons for that pair, which the next constructor reads as
        // leaving both buttons out; icons are loaded from resources beside this class only when
        // needed.
        this(main, table,
            !addRemoveButtons ? null :
                new ImageIcon(AddRemoveTablePanel.class.getResource(
                    "plus.gif")),
            !addRemoveButtons ? null :
                new ImageIcon(AddRemoveTablePanel.class.getResource(
                    "minus.gif")),
            !moveButtons ? null :
                new ImageIcon(AddRemoveTablePanel.class.getResource(
                    "up.gif")),
            !moveButtons ? null :
                new ImageIcon(AddRemoveTablePanel.class.getResource(
                    "down.gif")));
    }


    /**
     *  Wraps an existing table in an AddRemoveTablePanel.
     */
    public AddRemoveTablePanel(JComponent main, AddRemoveTable table,
        Icon addIcon, Icon removeIcon, Icon moveUpIcon, Icon moveDownIcon)
    {
        _table = table;
        setLayout(new BorderLayout());
        // The table is never added here directly; it is visible only if main contains it.
        add(main, BorderLayout.CENTER);
        JToolBar buttonPanel = new XToolBar(JToolBar.VERTICAL);
        buttonPanel.setFloatable(false);
        add(buttonPanel, BorderLayout.EAST);
        Action addAction = table.getAddAction();
        Action removeAction = table.getRemoveAction();
        Action moveUpAction = table.getMoveUpAction();
        Action moveDownAction = table.getMoveDownAction();

        if (addIcon != null)
        {
            JButton addButton = new XButton();
            // The Action is shared with the table and any other panel, so an icon is set only when
            // it has none and the first icon given wins.
            if (addAction.getValue(Action.SMALL_ICON) == null)
                addAction.putValue(Action.SMALL_ICON, addIcon);
            addButton.setAction(addAction);
            buttonPanel.add(addButton);
        }

        if (removeIcon != null)
        {
            JButton removeButton = new XButton();
            if (removeAction.getValue(Action.SMALL_ICON) == null)
                removeAction.putValue(Action.SMALL_ICON, removeIcon);
            removeButton.setAction(removeAction);
            buttonPanel.add(removeButton);
        }

        if (moveUpIcon != null)
        {
            JButton moveUpButton = new XButton();
            if (moveUpAction.getValue(Action.SMALL_ICON) == null)
                moveUpAction.putValue(Action.SMALL_ICON, moveUpIcon);
            moveUpButton.setAction(moveUpAction);
            buttonPanel.add(moveUpButton);
        }

        if (moveDownIcon != null)
        {
            JButton moveDownButton = new XButton();
            if (moveDownAction.getValue(Action.SMALL_ICON) == null)
                moveDownAction.putValue(Action.SMALL_ICON, moveDownIcon);
            moveDownButton.setAction(moveDownAction);
            buttonPanel.add(moveDownButton);
        }
    }


    /**
     * Returns the table passed in, not the main component.
     */
    public AddRemoveTable getTable()
    {
        return _table;
    }
}
