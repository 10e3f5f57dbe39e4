/*
 * Tracks whether some edited state has unsaved changes, and turns change events from Swing
 * components or other Dirty objects into a single dirty flag. manage() offers a component to each
 * registered ManagerFactory in turn. The first factory that accepts it hangs a listener on the
 * component or its model, and that listener is a Manager subclass. When that listener sees an edit
 * it calls setDirty(true) on the adapter, which stores the flag and notifies DirtyListeners with
 * the owner as source. While managing mode is off, every setDirty call is ignored. All adapters
 * start with the same shared default factory instances.
 */
package com.belridex.ide.util;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Default implementation of Dirty interface that can manage any number of
 * other Dirty and other components. Monitors are automatically installed
 * and updated based on components added to {@link DirtyAdapter#manage}.
 */
public class DirtyAdapter
    implements Dirty
{
    /**
     * Built once on first use and shared by every adapter; each adapter copies its entries into
     * its own _managers set.
     */
    private static Collection _defaults = null;

    private boolean _dirty = false;
    /**
     * When false, setDirty does nothing, so the flag neither changes nor fires events.
     */
    private boolean _manage;

    private final Collection _listeners = new HashSet();
    private final Collection _managers = new HashSet();
    /**
     * Passed to DirtyListeners as the source, so a chained adapter can report the object it works
     * for rather than itself.
     */
    private final Dirty _owner;

    /**
     * Starts automatically managing passed components.  Managed components
     * can either be a component for which a factory has already been added
     * or a user-specified factory.
     */
    public DirtyAdapter()
    {
        // With no owner given, listeners see this adapter itself as the source.
        _owner = this;
        _managers.addAll(getDefaults()); // adds defaults
        _manage = true;
    }

    /**
     * @see DirtyAdapter(Dirty,boolean)
     */
    public DirtyAdapter(Dirty owner)
    {
        this(owner, true);
    }

    /**
     * Since this functionality can also be used to chain other Dirty
     * components, we want to specify the owner of this manager (to pass
     * onto dirty listeners).
     * @param startManage - whether to start in managing mode
     */
    public DirtyAdapter(Dirty owner, boolean startManage)
    {
        _owner = owner;
        _managers.addAll(getDefaults()); // adds defaults
        // If startManage is false, edits on managed components are dropped until setManage(true)
        // is called.
        _manage = startManage;
    }

    /**
     * Whether dirty events are automatically updated. This includes
     * dirty events for added components and those generated with
     * {@link DirtyAdapter#setDirty(boolean,boolean)}.
     */
    public synchronized boolean isManaging()
    {
        return _manage;
    }

    /**
     * See {@link DirtyAdapter#isManaging}.
     */
    public synchronized void setManage(boolean val)
    {
        _manage = val;
    }

    public void setDirty(boolean dirty)
    {
        setDirty(dirty, true);        
    }

    /**
     * The flag is set and listeners are told on every call, even when the value does not change.
     * For example, two keystrokes in a managed text field fire two events, both with isDirty()
     * true.
     */
    public synchronized void setDirty(boolean dirty, boolean fireEvent)
    {
        if (!_manage) // not managing: ignore dirty changes
            return;

        _dirty = dirty;
        if (fireEvent)
            fireDirtyEvent();
    }

    /**
     * Stops at the first factory, in the set's iteration order, whose install returns true, so one
     * call adds at most one listener. Returns false when no factory accepts the component.
     */
    public boolean manage(Object component)
    {
        Iterator i = _managers.iterator();
        while (i.hasNext())
            if (((ManagerFactory)i.next()).install(this, component))
                return true;
        return false;
    }

    /**
     * Holds the listener lock while calling out, so a listener that adds or removes listeners from
     * inside dirtyChanged runs on the same thread and set.
     */
    protected void fireDirtyEvent()
    {
        synchronized (_listeners)
        {
            Iterator i = _listeners.iterator();
            while (i.hasNext())
                ((DirtyListener)i.next()).dirtyChanged(_owner);
        }
    }

    public void addFactory(ManagerFactory factory)
    {
        _managers.add(factory);
    }

    public void removeFactory(ManagerFactory factory)
    {
        _managers.remove(factory);
    }

    public void addDirtyListener(DirtyListener listener)
    {
        synchronized (_listeners)
        {
            _listeners.add(listener);
        }
    }

    public void removeDirtyListener(DirtyListener listener)
    {
        synchronized (_listeners)
        {
            _listeners.remove(listener);
        }
    }

    public boolean isDirty()
    {
        return _dirty;
    }

    /**
     * The defaults handle, in turn, Dirty objects, table models, JTables, text components and item
     * selectables.
     */
    private static synchronized Collection getDefaults()
    {
        if (_defaults == null)
        {
            Collection defaults = new LinkedList();
            defaults.add(new DelegateFactory());
            defaults.add(new TableModelFactory());
            defaults.add(new JTableFactory());
            defaults.add(new JTextComponentFactory());
            defaults.add(new ItemSelectableFactory());
            _defaults = defaults;
        }
        return _defaults;
    }

    /**
     * Returns false when the object is not a type the factory handles, letting manage() try the
     * next one.
     */
    public interface ManagerFactory
    {
        /**
         * @param adapter adapt to this dirty adapter.
         * @param dirty target component
         * @return whether installation occured or not
         */
        boolean install(DirtyAdapter adapter, Object dirty);
    }

    /**
     * Base for the listeners that factories install; it forwards edits to one adapter's setDirty.
     */
    public abstract static class Manager
    {
        private DirtyAdapter _adapter;

        public Manager(DirtyAdapter adapter)
        {
            _adapter = adapter;
        }

        protected void makeDirty()
        {
            setDirty(true);
        }

        protected void setDirty(boolean dirty)
        {
            _adapter.setDirty(dirty);
        }
    }

    public static class DelegateFactory
        implements ManagerFactory
    {
        private class ManagerImpl extends Manager
            implements DirtyListener
        {
            ManagerImpl(DirtyAdapter adapter)
            {
                super(adapter);
            }

            /**
             * Only a change to dirty is passed on. A child going clean never clears this adapter,
             * which stays dirty until setDirty(false) is called on it directly.
             */
            public void dirtyChanged(Dirty dirty)
            {
                if (dirty.isDirty())
                    setDirty(dirty.isDirty());
            }
        }

        public boolean install(DirtyAdapter adapter, Object dirty)
        {
            if (!(dirty instanceof Dirty))
                return false;
            ((Dirty)dirty).addDirtyListener(new ManagerImpl(adapter));
            return true;
        }
    }

    public static class TableModelFactory
        implements ManagerFactory
    {
        private class ManagerImpl extends Manager
            implements TableModelListener
        {
            ManagerImpl(DirtyAdapter adapter)
            {
                super(adapter);
            }

            public void tableChanged(TableModelEvent te)
            {
                makeDirty();
            }
        }

        public boolean install(DirtyAdapter adapter, Object dirty)
        {
            if (!(dirty instanceof TableModel))
                return false;

            ((TableModel)dirty).addTableModelListener(
                new ManagerImpl(adapter));
            return true;
        }
    }

    public static class JTableFactory
        extends TableModelFactory
    {
        /**
         * Listens to the model the table holds at install time, so a model set later is not
         * watched.
         */
        public boolean install(DirtyAdapter adapter, Object dirty)
        {
            if (!(dirty instanceof JTable))
                return false;
            return super.install(adapter, ((JTable)dirty).getModel());
        }
    }

    public static class JTextComponentFactory
        implements ManagerFactory
    {
        private class ManagerImpl extends Manager
            implements DocumentListener
        {
            ManagerImpl(DirtyAdapter adapter)
            {
                super(adapter);
            }

            public void insertUpdate(DocumentEvent e)
            {
                makeDirty();
            }

            public void removeUpdate(DocumentEvent e)
            {
                makeDirty();
            }

            public void changedUpdate(DocumentEvent e)
            {
                makeDirty();
            }
        }

        /**
         * Listens to the document held at install time; insert, remove and attribute changes all
         * mark dirty.
         */
        public boolean install(DirtyAdapter adapter, Object dirty)
        {
            if (!(dirty instanceof JTextComponent))
                return false;

            ((JTextComponent)dirty).getDocument().addDocumentListener(
                new ManagerImpl(adapter));
            return true;
        }
    }

    public static class ItemSelectableFactory
        implements ManagerFactory
    {
        private class ManagerImpl extends Manager
            implements ItemListener
        {
            ManagerImpl(DirtyAdapter adapter)
            {
                super(adapter);
            }

            /**
             * Both selection and deselection count as an edit.
             */
            public void itemStateChanged(ItemEvent ie)
            {
                makeDirty();
            }
        }

        public boolean install(DirtyAdapter adapter, Object dirty)
        {
            if (!(dirty instanceof ItemSelectable))
                return false;

            ((ItemSelectable)dirty).addItemListener(new ManagerImpl(adapter));
            return true;
        }
    }
}
