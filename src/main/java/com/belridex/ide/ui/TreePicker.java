/*
 * Presents a tree of model nodes, each drawn with a checkbox, and lets the user tick nodes into a
 * checked set held by the TreePickerModel, separate from the tree's own row highlight. Clicks on
 * the checkbox area, the space bar and the menu-shortcut-A binding all end in setNodeSelected,
 * which writes to the model, notifies registered ItemListeners and repaints. TreePickerDialog
 * wraps a picker in a modal dialog whose Select and Cancel buttons run the picker's actions. The
 * picker keeps a reference to that dialog so it can dispose it, and keeps a selected flag that
 * showPicker reads once the modal show returns. AbstractTreePickerModel supplies a hidden sentinel
 * root, list-based selection storage and tree navigation built on one abstract getChildren, while
 * TreePickerRenderer caches one checkbox-and-label panel per node.
 */
package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XButton;
import com.belridex.ide.ui.swing.XCheckBox;
import com.belridex.ide.ui.swing.XDialog;
import com.belridex.ide.ui.swing.XLabel;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XScrollPane;
import com.belridex.ide.ui.swing.XTree;
import com.belridex.ide.util.IdeUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.openjpa.lib.util.Localizer;

/**
 * A class to pick objects.
 *
 */
public class TreePicker
    extends XTree
    implements ItemSelectable
{
    /**
     * Localized messages for the action labels and for the dialog's default title and description
     * are looked up from this package's resources.
     */
    private static final Localizer _loc = Localizer.forPackage(TreePicker.class);

    /**
     * Dialog to dispose when Select or Cancel runs; while it is null, Select only sets the
     * selected flag and Cancel does nothing.
     */
    private JDialog dialog = null;
    /**
     * Set by selectObjects and reset by showPicker before the dialog opens, so after the modal
     * call returns it tells Select apart from Cancel or closing the window.
     */
    private boolean selected = false;

    /**
     * Kept as fields so TreePickerDialog can build its buttons from these same actions.
     */
    private final Action selectAction;
    private final Action cancelAction;

    /**
     * Holds (class, listener) pairs; only ItemListener entries are added and read.
     */
    private final EventListenerList itemListeners = new EventListenerList();

    public TreePicker(TreePickerModel model)
    {
        super(model);

        // The model's root is a sentinel, so it is hidden and its children appear as top-level
        // rows with their own expand handles.
        this.setRootVisible(false);
        this.setShowsRootHandles(true);
        this.setCellRenderer(new TreePickerRenderer());

        selectAction = new AbstractAction(_loc.get ("treepicker-select").
            getMessage())
        {
            public void actionPerformed(ActionEvent e)
            {
                selectObjects();
            }
        };
        // Select is always enabled, so an empty selection can still be confirmed, and showPicker
        // then returns an empty array.
        selectAction.setEnabled(true);

        cancelAction = new AbstractAction(_loc.get("treepicker-cancel").
            getMessage())
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelObjects();
            }
        };

        // when user presses spacebar, toggle the selected node(s)
        String toggleAction = "toggleSelected"; // NOTRANS

        // Space is bound only while the tree has focus; it toggles the checkbox of the highlighted
        // row rather than moving the highlight.
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
            KeyEvent.VK_SPACE, 0), toggleAction);
        getActionMap().put(toggleAction, new AbstractAction(toggleAction)
            {
                public void actionPerformed(ActionEvent e)
                {
                    toggleSelected();
                }
            });

        // when user presses cmd/ctrl-A, toggle selection of all visible
        String toggleSelectAllAction = "toggleSelectAll"; // NOTRANS

        // The modifier comes from the toolkit's menu shortcut mask, so the binding is Command-A or
        // Ctrl-A depending on the platform.
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
            KeyEvent.VK_A, Toolkit.getDefaultToolkit().
                getMenuShortcutKeyMask()
            ), toggleSelectAllAction);
        getActionMap().put(toggleSelectAllAction, new AbstractAction(
            toggleSelectAllAction)
            {
                public void actionPerformed(ActionEvent e)
                {
                    toggleSelectAllVisible();
                }
            });

        // At most one row can be highlighted, so toggleSelected acts on at most one node; the
        // model's checked set is separate and can hold many nodes.
        getSelectionModel().setSelectionMode(TreeSelectionModel.
            SINGLE_TREE_SELECTION);

        // select or deselect the clicked node by its checkbox
        this.addMouseListener(new MouseAdapter()
            {
                @Override
				public void mousePressed(MouseEvent e)
                {
                    int x = e.getX();
                    int y = e.getY();

                    // don't do anything if we didn't click on a node
                    TreePath path = getPathForLocation(x, y);
                    if (path == null)
                        return;
                    int row = getRowForLocation(x, y);
                    Object node = path.getLastPathComponent();
                    // The renderer is asked for this node's component only to learn the checkbox
                    // size; because TreePickerRenderer caches one panel per node, this is the
                    // panel last laid out for painting.
                    Component rend = getCellRenderer().
                        getTreeCellRendererComponent(TreePicker.this, node,
                            isRowSelected(row), isExpanded(row),
                            getModel().isLeaf(node), row, false);
                    // If some other cell renderer has been installed, clicks never toggle
                    // anything.
                    if (!(rend instanceof TreePickerRenderer.TreePathRenderer))
                        return;

                    // only a click within the checkbox area at the start of
                    // the row toggles the selection
                    TreePickerRenderer.TreePathRenderer renderer =
                        (TreePickerRenderer.TreePathRenderer) rend;
                    Dimension checkboxSize = renderer.checkbox.getSize();
                    Rectangle rowBounds = getRowBounds(row);
                    // The hit box starts at the row's left edge and spans the checkbox size; for
                    // example, row bounds at x=40, y=60 and a 20 by 21 checkbox accept clicks with
                    // x from 40 to 59 and y from 60 to 80, while clicks on the label only move the
                    // highlight.
                    Rectangle checkboxRect = new Rectangle(rowBounds.x,
                        rowBounds.y, checkboxSize.width, checkboxSize.height);
                    if (checkboxRect.contains(x, y))
                        toggleNodeSelected(node);
                }
            });
    }

    /**
     * Toggles the selection state of the currently selected tree path(s).
     */
    public void toggleSelected()
    {
        // getSelectionPaths returns null when no row is highlighted, and the loop condition covers
        // that case.
        TreePath[] paths = getSelectionPaths();
        for (int i = 0; ((paths != null) && (i < paths.length)); i++) {
            Object node = paths[i].getLastPathComponent();
            toggleNodeSelected(node);
        }
    }

    /**
     * Toggles the selection state of all visible nodes by selecting everything
     * as long as not all visible nodes are already selected.
     */
    public void toggleSelectAllVisible()
    {
        // Starts true, so a view with no enabled unticked node, including an empty view,
        // deselects. For example, with three enabled visible nodes of which two are ticked, the
        // result is false and all three get ticked; pressing again finds all ticked and unticks
        // them.
        boolean allSelected = true;
        TreePickerModel model = getTreePickerModel();
        for (Iterator i = getVisibleNodes().iterator(); i.hasNext();) {
            Object next = i.next();
            if (model.isSelectionEnabled(next) && (!model.isSelected(next))) {
                allSelected = false;
                break;
            }
        }
        setVisibleSelection(!allSelected);
    }

    /**
     * Selects all visible nodes.
     */
    public void selectAllVisible()
    {
        setVisibleSelection(true);
    }

    /**
     * Deselects all visible nodes.
     */
    public void deselectAllVisible()
    {
        setVisibleSelection(false);
    }

    /**
     * Sets the selection state on all visible nodes whose selection is enabled to the specified
     * value.
     */
    private void setVisibleSelection(boolean selected)
    {
        // Every enabled visible node is set, even one already in the requested state, so listeners
        // get an event for each such node, not only for those that changed.
        TreePickerModel model = getTreePickerModel();
        for (Iterator i = getVisibleNodes().iterator(); i.hasNext();) {
            Object next = i.next();
            if (model.isSelectionEnabled(next))
                setNodeSelected(next, selected);
        }

        // One full repaint after the loop covers every changed row, in addition to the per-node
        // repaints requested by setNodeSelected.
        this.repaint();
    }

    /**
     * Returns a list of all nodes currently visible in this tree.
     */
    public Collection getVisibleNodes()
    {
        // getVisibleRowCount is the preferred viewport height in rows and serves only as an
        // initial capacity; the loop covers every row from getRowCount, which means every node
        // under expanded ancestors, including rows scrolled out of view.
        List nodes = new ArrayList(getVisibleRowCount());
        for (int i = 0; i < getRowCount(); i++)
        {
            TreePath path = getPathForRow(i);
            if ((path != null) && (path.getLastPathComponent() != null))
                nodes.add(path.getLastPathComponent());
        }
        return nodes;
    }

    /**
     * Toggles the selection state of the given node. Will fire item state
     * changed events to all item listeners, and will repaint the node.
     */
    public void toggleNodeSelected(Object node)
    {
        TreePickerModel model = getTreePickerModel();
        // A node whose selection is disabled is ignored, so there is no model change and no event.
        if (!model.isSelectionEnabled(node))
            return;

        // The new state is the inverse of what the model reports now.
        boolean select = !model.isSelected(node);
        setNodeSelected(node, select);
    }

    /**
     * Sets the selection state of the given node.
     */
    private void setNodeSelected(Object node, boolean select)
    {
        // set the selected state
        TreePickerModel model = getTreePickerModel();
        // The model is updated before listeners run, so a listener that calls isSelected or
        // getSelectedObjects sees the new state.
        model.setSelected(node, select);

        // ensure one single event object is created per cycle, rather than
        // one per registered listener
        Object[] listeners = itemListeners.getListenerList();
        ItemEvent event = null;
        // The listener array holds pairs, with the class at an even index and the listener after
        // it, and it is walked from the end, so the most recently added listener is notified
        // first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ItemListener.class) {
                // The event is built lazily, so none is created when no item listener is
                // registered.
                if (event == null)
                    event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                        node, (select) ? ItemEvent.SELECTED
                            : ItemEvent.DESELECTED);
                ((ItemListener) listeners[i + 1]).itemStateChanged(event);
            }
        }

        // Asks for a repaint within 10 milliseconds instead of painting at once.
        repaint(10);
    }

    /**
     * Returns the model that backs this component.
     */
    public TreePickerModel getTreePickerModel()
    {
        // Every picker operation goes through this cast, so the tree's model must be a
        // TreePickerModel.
        return (TreePickerModel) getModel();
    }

    /**
     * Select the objects and close.
     */
    public void selectObjects()
    {
        // The flag is set before disposing so it is already true when the modal show in showPicker
        // returns.
        selected = true;
        if (dialog != null)
            dialog.dispose();
    }

    /**
     * Cancel the selection and close.
     */
    public void cancelObjects()
    {
        // Leaves the selected flag false, so showPicker returns null; the model's checked set is
        // left as it is.
        if (dialog != null)
            dialog.dispose();
    }

    /**
     * Set the dialog to close when a selection is made.
     */
    public void setDialog(JDialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * Returns the selected objects.
     */
    public Object[] getSelectedObjects()
    {
        // Returns null only if the model does; an empty selection gives an empty array.
        Collection obs = getTreePickerModel().getSelectedObjects();
        if (obs == null)
            return null;
        return obs.toArray();
    }

    /**
     * Adds the given listener to be notified when selections change. The listener
     * will have its {@link ItemListener#itemStateChanged} method called with
     * the changed node as item and a state of {@link ItemEvent#SELECTED}
     * or {@link ItemEvent#DESELECTED}.
     */
    public void addItemListener(ItemListener listener)
    {
        itemListeners.add(ItemListener.class, listener);
    }

    /**
     * Removes the given listener from being notified when selections change.
     *
     * @see #addItemListener
     */
    public void removeItemListener(ItemListener listener)
    {
        itemListeners.remove(ItemListener.class, listener);
    }

    /**
     * Modal dialog that holds a picker in a scroll pane, with a title and description label above
     * it and Cancel and Select buttons below.
     */
    public static class TreePickerDialog
        extends XDialog
    {
        private final TreePicker picker;

        public static TreePickerDialog newInstance(TreePicker picker,
            Component parent, String title, String description)
        {
            // The nearest Dialog ancestor of parent is preferred, then the nearest Frame; with no
            // parent or no such ancestor, the dialog is built with a null Dialog owner.
            Object owner = null;

            if (parent != null) {
                owner = SwingUtilities.getAncestorOfClass(Dialog.class,
                        parent);
            }
            if ((null == owner) && (null != parent)) {
                owner = SwingUtilities.getAncestorOfClass(Frame.class,
                        parent);
            }

            return (owner instanceof Frame)
                ? new TreePickerDialog(picker, (Frame) owner, title,
                    description)
                : ((owner instanceof Dialog)
                    ? new TreePickerDialog(picker, (Dialog) owner, title,
                        description)
                    : new TreePickerDialog(picker, (Dialog) null, title,
                        description));
        }

        public TreePickerDialog(TreePicker picker, Dialog parent, String title,
            String description)
        {
            // The third argument makes the dialog modal, which lets showPicker block until the
            // dialog is disposed; a null title becomes an empty one.
            super(parent, (title == null) ? "" : title, true); // NOTRANS

            this.picker = picker;

            initTreePickerDialog(picker, parent, title, description);
        }

        public TreePickerDialog(TreePicker picker, Frame parent, String title,
            String description)
        {
            super(parent, (title == null) ? "" : title, true); // NOTRANS

            this.picker = picker;

            initTreePickerDialog(picker, parent, title, description);
        }

        private void initTreePickerDialog(TreePicker picker, Component parent,
            String title, String description)
        {
            // The buttons share the picker's actions, so pressing them calls selectObjects or
            // cancelObjects, which dispose this dialog through the reference set below.
            JButton select = new XButton(picker.selectAction);
            JButton cancel = new XButton(picker.cancelAction);

            // Closing from the window frame disposes the dialog without setting the selected flag,
            // so it acts as Cancel.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);


            Container content = getContentPane();

            JPanel panel = new XPanel(new BorderLayout());
            content.add(panel);

            panel.add(createInfoLabel(title, description), BorderLayout.NORTH);

            panel.add(new XScrollPane(picker), BorderLayout.CENTER);

            JPanel buttons = new XPanel(new FlowLayout());
            buttons.add(cancel);
            buttons.add(select);

            panel.add(buttons, BorderLayout.SOUTH);

            // Gives the picker's actions this dialog to dispose; without it the buttons would not
            // close the window.
            picker.setDialog(this);

            // Pressing Enter in the dialog triggers Select.
            if (getRootPane() != null)
                getRootPane().setDefaultButton(select);

            // pack lays out the components, then setSize replaces the packed size with a fixed 600
            // by 500.
            pack();
            setSize(600, 500);
            setResizable(true);

            // center the dialog
            IdeUtils.center(this, parent);
        }

        /**
         * A null title or description falls back to localized defaults; being protected, it lets a
         * subclass supply a different header.
         */
        protected InfoLabel createInfoLabel(String title, String description)
        {
            return new InfoLabel((title == null)
                ? TreePicker._loc.get("treepicker-title").
                getMessage() : title, (description == null)
                ? TreePicker._loc.get("treepicker-desc").
                getMessage() : description);
        }

        public Object[] showPicker()
        {
            // Reset first so a Select from an earlier run does not carry over; show blocks here
            // because the dialog is modal.
            picker.selected = false;
            show();

            if (!picker.selected)
                return null;

            // The array is the model's checked set at closing, including ticks made before the
            // dialog opened, since nothing here clears it.
            return picker.getSelectedObjects();
        }
    }

    public static abstract class AbstractTreePickerModel
        implements TreePickerModel
    {
        /**
         * A fresh sentinel for each model instance; getChildren must recognise it and return the
         * top-level nodes.
         */
        private final Object ROOT = new Object();
        private final List listeners = new LinkedList();
        /**
         * Kept in the order nodes were ticked and free of duplicates by setSelected.
         */
        private final List selectedNodes = new ArrayList();
        private boolean excludeUnselectable = false;

        public AbstractTreePickerModel()
        {
        }

        public void setExcludeUnselectable(boolean excludeUnselectable)
        {
            this.excludeUnselectable = excludeUnselectable;
        }

        public boolean getExcludeUnselectable()
        {
            return this.excludeUnselectable;
        }

        public boolean isSelected(Object node)
        {
            return this.selectedNodes.contains(node);
        }

        public void clearSelectedObjects()
        {
            this.selectedNodes.clear();
        }

        public List getSelectedObjects()
        {
            // A read-only view, not a copy, so it follows later changes to the selection.
            return Collections.unmodifiableList(this.selectedNodes);
        }

        public boolean isSelectionEnabled(Object node)
        {
            // Every node is selectable unless a subclass overrides this.
            return true;
        }

        public void setSelected(Object node, boolean selected)
        {
            // Selecting appends only if the node is absent, so each node appears at most once;
            // deselecting repeats remove until it returns false, which takes out every equal
            // entry.
            if (selected) {
                if (!this.selectedNodes.contains(node))
                    this.selectedNodes.add(node);
            } else
                while (this.selectedNodes.remove(node));
        }

        public void addTreeModelListener(TreeModelListener l)
        {
            this.listeners.add(l);
        }

        public void removeTreeModelListener(TreeModelListener l)
        {
            this.listeners.remove(l);
        }

        public void reload()
        {
            // Each listener gets its own event saying the whole structure under the root changed,
            // which makes a JTree drop and reread all its rows.
            for (Iterator i = listeners.iterator(); i.hasNext();) {
                TreeModelListener currentListener = (TreeModelListener) i.next();
                currentListener.treeStructureChanged(new TreeModelEvent(this,
                    new Object[] { getRoot() }));
            }
        }

        /**
         * Edits from the tree are not applied; node values never change through this path.
         */
        public void valueForPathChanged(TreePath path, Object newValue)
        {
        }

        /**
         * Subclasses return a node's children, with the root sentinel giving the top-level nodes;
         * null or an empty array marks a leaf. It can be called several times per lookup, for
         * example once through isLeaf and again in getChild.
         */
        public abstract Object[] getChildren(Object parent);

        public Object getChild(Object parent, int index)
        {
            if (this.isLeaf(parent))
                return null;
            Object[] children = this.getChildren(parent);
            // An index past the end gives null instead of throwing.
            if (children != null && children.length > index)
                return children[index];
            return null;
        }

        public int getChildCount(Object parent)
        {
            if (this.isLeaf(parent))
                return 0;

            Object[] children = this.getChildren(parent);
            if (children == null)
                return 0;

            return children.length;
        }

        public int getIndexOfChild(Object parent, Object child)
        {
            // Unlike getChild, there is no leaf check here; a node with no children simply gives
            // -1.
            Object[] children = this.getChildren(parent);
            for (int i = 0; (children != null) && (i < children.length); i++) {
                if (children[i].equals(child))
                    return i;
            }
            return -1;
        }

        public Object getRoot()
        {
            return ROOT;
        }

        /**
         * A node is a leaf exactly when it has no children, so an empty container is shown as a
         * leaf with no expand handle.
         */
        public boolean isLeaf(Object node)
        {
            Object[] children = this.getChildren(node);
            if (children == null || children.length == 0)
                return true;
            else
                return false;
        }
    }

    /**
     * Adds to TreeModel the per-node icon and name that the renderer uses and the checked-set
     * operations that the picker calls.
     */
    public static interface TreePickerModel
        extends TreeModel
    {
        /**
         * Returns the icon for the given object.
         */
        public Icon getIcon(Object obj);

        /**
         * Returns the display name for the given object.
         */
        public String getDisplayName(Object obj);

        /**
         * Returns true if the object is currently selected.
         */
        public boolean isSelected(Object obj);

        /**
         * Returns true if the user is allowed to select the specified object.
         */
        public boolean isSelectionEnabled(Object node);

        /**
         * Select or deselect the specified object.
         *
         * @param obj the object to select or deselect
         * @param selected true to make the object selected, false to make
         * the object deselected
         */
        public void setSelected(Object obj, boolean selected);

        /**
         * Returns a read-only list of objects that are currently selected.
         */
        public List getSelectedObjects();

        /**
         * Deselect all selected objects.
         */
        public void clearSelectedObjects();
    }

    public static class TreePickerRenderer
        implements TreeCellRenderer
    {
        /**
         * Weak keys let cached panels be dropped together with their nodes; the map is wrapped as
         * synchronized.
         */
        private Map renderers = Collections.synchronizedMap(new WeakHashMap());
        /**
         * The colours are read from the look and feel's tree keys once, when this renderer is
         * created.
         */
        private Color selectedForeground =
            UIManager.getColor("Tree.selectionForeground");
        private Color selectedBackground  =
            UIManager.getColor("Tree.selectionBackground");
        private Color unselectedForeground =
            UIManager.getColor("Tree.textForeground");
        private Color unselectedBackground =
            UIManager.getColor("Tree.textBackground");

        public TreePickerRenderer()
        {
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus)
        {
            // Works only inside a TreePicker, since the cast needs the picker to reach its model.
            TreePicker pickerTree = (TreePicker) tree;
            TreePickerModel model = pickerTree.getTreePickerModel();

            // One renderer is cached per node object, so the map relies on the node's equals and
            // hashCode. The same instance is reused for every paint of that node. Entries are
            // weakly keyed and go away once the node is no longer referenced elsewhere, so the
            // renderer holds its node only weakly.
            TreePathRenderer renderer = (TreePathRenderer) renderers.get(value);
            if (renderer == null)
                renderers.put(value, renderer =
                    new TreePathRenderer(value, model));

            // The selected parameter is the tree's row highlight, not the checked state;
            // updateSelected rereads the checked state from the model on every paint.
            renderer.setHighlighted(selected);
            renderer.updateSelected();
            return renderer;
        }

        private class TreePathRenderer
            extends XPanel
        {
            private final JLabel label;
            /**
             * TreePicker's mouse handler reads this checkbox's size to decide where a click
             * toggles.
             */
            private final JCheckBox checkbox;
            private final TreePickerModel model;
            private final WeakReference node;

            public TreePathRenderer(Object node, TreePickerModel model)
            {
                super(new BorderLayout());
                this.node = new WeakReference(node);
                this.model = model;

                label = new XLabel();
                label.setFont(UIManager.getFont("Tree.font"));
                // Icon and name are read once here and stay fixed for the life of this cached
                // panel.
                Icon icon = model.getIcon(node);
                String name = model.getDisplayName(node);

                label.setIcon(icon);
                if (label.getDisabledIcon() == null)
                    label.setDisabledIcon(icon);

                label.setText(name);
                label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

                checkbox = new XCheckBox();
                checkbox.setFont(UIManager.getFont("Tree.font"));
                checkbox.setOpaque(true);
                // The padding of 5 on the left and bottom enlarges the checkbox area that the
                // mouse handler measures.
                checkbox.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));

                this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                this.add(checkbox, BorderLayout.WEST);
                this.add(label, BorderLayout.CENTER);
                label.setOpaque(true);
                // The panel itself is transparent while the label and checkbox paint their own
                // backgrounds in the highlight colours.
                this.setOpaque(false);

                updateSelected();
            }

            public void updateSelected()
            {
                // get returns null once the node has been collected, and the model is then queried
                // with null.
                Object node = this.node.get();
                boolean enabled = model.isSelectionEnabled(node);

                label.setEnabled(enabled);
                checkbox.setEnabled(enabled);
                // A disabled checkbox is always shown unticked, even when the model lists its node
                // as selected.
                checkbox.setSelected(enabled && model.isSelected(node));
            }

            public void setHighlighted(boolean highlighted)
            {
                if (highlighted) {
                    label.setForeground(selectedForeground);
                    label.setBackground(selectedBackground);
                    checkbox.setForeground(selectedForeground);
                    checkbox.setBackground(selectedBackground);
                } else {
                    label.setForeground(unselectedForeground);
                    label.setBackground(unselectedBackground);
                    checkbox.setForeground(unselectedForeground);
                    checkbox.setBackground(unselectedBackground);
                }
            }
        }
    }
}
