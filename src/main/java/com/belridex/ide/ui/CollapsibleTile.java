/*
 * Builds a panel with a title button at the top of a BorderLayout and the content filling the
 * centre. Clicking the title flips the collapsed state through setCollapsed, then tells the action
 * listeners kept in the panel's listenerList. The constructor's collapsed argument sets the first
 * state without firing any event.
 */
package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XButton;
import com.belridex.ide.ui.swing.XPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A tile with a clickable title row (arrow and title) over a content
 * component that is shown only while the tile is expanded. Listeners are told
 * after each toggle by the user.
 */
public class CollapsibleTile
    extends XPanel
{
    private final JButton _title;
    private final JComponent _content;
    /**
     * True while the content is hidden; only setCollapsed writes it, and it sets the arrow icon
     * and the content visibility in the same step.
     */
    private boolean _collapsed;

    /**
     * @param collapsed true to start with the content hidden
     */
    public CollapsibleTile(String title, JComponent content, boolean collapsed) {
        super(new BorderLayout());
        _content = content;

        _title = new XButton(title);
        _title.setHorizontalAlignment(SwingConstants.LEFT);
        _title.setBorderPainted(false);
        _title.setContentAreaFilled(false);
        _title.setFocusPainted(false);
        _title.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        _title.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Toggles before firing, so listeners calling isCollapsed see the new state.
                setCollapsed(!_collapsed);
                fireActionEvent();
            }
        });
        add(_title, BorderLayout.NORTH);
        add(_content, BorderLayout.CENTER);
        // Runs after both components are added, so the first icon and visibility apply to them; no
        // listener is told.
        setCollapsed(collapsed);
    }

    public boolean isCollapsed() {
        return _collapsed;
    }

    public void setTitle(String title) {
        _title.setText(title);
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    private void setCollapsed(boolean collapsed) {
        _collapsed = collapsed;
        _title.setIcon(UIManager.getIcon(collapsed ? "Tree.collapsedIcon"
            : "Tree.expandedIcon"));
        _content.setVisible(!collapsed);
        // Hiding the content changes the preferred size, so the layout has to be redone.
        revalidate();
        repaint();
    }

    private void fireActionEvent() {
        // The event's command string is the title text at the time of the click.
        ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
            _title.getText());
        ActionListener[] listeners = listenerList
            .getListeners(ActionListener.class);
        for (int i = 0; i < listeners.length; i++)
            listeners[i].actionPerformed(ae);
    }
}
