/*
 * Wires a query builder to a set of Swing actions that execute the built query, show its data
 * store actions, Java or XML form, clear it, and save or load it to a file through Java
 * serialization. Each action opens a short-lived broker from the current factory to compile the
 * query. Builder change and visibility events schedule a re-check on the event thread that enables
 * or disables the query-dependent actions. Successful runs, views and saves push the builder's
 * data onto a recent-queries menu, which, when storage is initialized, is persisted under one
 * property so it survives restarts.
 */
package kodo.ide.query;

import com.belridex.ide.ui.ExceptionPanel;
import com.belridex.ide.ui.swing.XMenu;
import com.belridex.ide.ui.swing.XMenuItem;
import com.belridex.ide.util.Storage;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.filechooser.FileFilter;

import kodo.ide.browser.QueryConsumer;

import org.apache.openjpa.kernel.Broker;
import org.apache.openjpa.kernel.BrokerFactory;
import org.apache.openjpa.kernel.Query;
import org.apache.openjpa.lib.util.Localizer;

import serp.util.Strings;

/**
 * Controls common actions on {@link QueryBuilder}s, such as executing a
 * query built in the builder, or saving and loading queries.
 *
 */
public class QueryController
{
    private static Localizer _loc = Localizer.forPackage(QueryController.class);

    /**
     * Not final so setBrokerFactory can replace it; every action and the enable check call
     * newBroker on whatever factory is current when they run.
     */
    private BrokerFactory factory;
    private final QueryBuilder builder;
    private final QueryConsumer consumer;
    private final QueryMenu previousQueries;

    /**
     * Built on first use by getFileChooser and then reused.
     */
    private JFileChooser chooser = null;

    private final Action executeAction;
    private final Action sqlAction;
    private final Action clearQueryAction;
    private final Action showJavaAction;
    private final Action showXMLAction;
    private final Action saveAction;
    private final Action loadAction;
    private final Action recentQueriesAction;

    private final Runnable actionRunnable;

    public QueryController(BrokerFactory factory,
        QueryBuilder builder, QueryConsumer consumer)
    {
        this.factory = factory;
        this.builder = builder;
        this.consumer = consumer;

        executeAction = new AbstractAction(
            _loc.get("builder-menu-execute").getMessage(),
            new ImageIcon(QueryController.class.
            getResource("query_execute.gif"))) {
            // Runs the query and hands its results to the consumer; the SQL action below shares
            // the same path with execute set to false.
            public void actionPerformed(ActionEvent e) {
                queryAction(true);
            }
        };

        sqlAction = new AbstractAction(
            _loc.get("builder-menu-showsql").getMessage(),
            new ImageIcon(QueryController.class.
            getResource("query_sql.gif"))) {
            public void actionPerformed(ActionEvent e) {
                queryAction(false);
            }
        };

        showJavaAction = new AbstractAction(
            _loc.get("builder-menu-showjava").getMessage(),
            new ImageIcon(QueryController.class.
            getResource("query_showjava.gif"))) {
            public void actionPerformed(ActionEvent e) {
                // This broker lives only long enough to compile the query and build its parameter
                // map; it is closed in the finally block even if the consumer throws.
                Broker broker = QueryController.this.factory.newBroker();
                try {
                    consumer.showJava(builder.getQuery(broker, true),
                        builder.getParameterMap(broker));
                } finally {
                    broker.close();
                }

                // Reached only when the consumer call returns normally, so a failed view is not
                // added to the recent list.
                previousQueries.addQuery(builder.getQueryBuilderData());
            }
        };

        showXMLAction = new AbstractAction(
            _loc.get("builder-menu-showxml").getMessage(),
            new ImageIcon(QueryController.class.
            getResource("query_showxml.gif"))) {
            public void actionPerformed(ActionEvent e) {
                Broker broker = QueryController.this.factory.newBroker();
                try {
                    Query q = builder.getQuery(broker, true);
                    // A query that fails to build as null yields a null candidate type, which is
                    // passed on to build the default name.
                    Class candidate = (q != null) ?
                        q.getCandidateType() : null;
                    String name = _loc.get("builder-menu-defname",
                        Strings.getClassName(candidate)).getMessage();
                    consumer.showXML(name, q,
                        builder.getParameterMap(broker));
                } finally {
                    broker.close();
                }

                previousQueries.addQuery(builder.getQueryBuilderData());
            }
        };

        clearQueryAction = new AbstractAction(
            _loc.get("builder-menu-clearquery").getMessage(),
            new ImageIcon(QueryController.class.
            getResource("query_clear.gif"))) {
            public void actionPerformed(ActionEvent e) {
                builder.clear();
            }
        };

        // Errors from the file dialog or serialization are shown in a dialog instead of
        // propagating out of the event handler.
        saveAction = new AbstractAction(
            _loc.get("builder-menu-savequery").getMessage(),
            new ImageIcon(QueryController.class.
            getResource("query_save.gif"))) {
            public void actionPerformed(ActionEvent e) {
                try {
                    saveQuery();
                    // Runs only after saveQuery returns without throwing; a cancelled dialog still
                    // returns normally and so still records the query.
                    previousQueries.addQuery(builder.getQueryBuilderData());
                } catch (Exception ex) {
                    ExceptionPanel.showErrorDialog(null,
                        ex.getMessage(), ex);
                }
            }
        };

        loadAction = new AbstractAction(
            _loc.get("builder-menu-loadquery").getMessage(),
            new ImageIcon(QueryController.class.
            getResource("query_load.gif"))) {
            public void actionPerformed(ActionEvent e) {
                try {
                    loadQuery();
                } catch (Exception ex) {
                    ExceptionPanel.showErrorDialog(null, ex.getMessage(), ex);
                }
            }
        };

        // Must be assigned before any action that calls addQuery can fire; the actions read this
        // field when invoked, not when they are created.
        previousQueries = new QueryMenu(
            _loc.get("builder-menu-recentqueries").getMessage());

        recentQueriesAction = new AbstractAction(
                _loc.get("builder-menu-recentqueries").getMessage(),
                new ImageIcon(QueryController.class.
                getResource("query_recent.gif"))) {
            public void actionPerformed(ActionEvent e) {
                // Anchors the popup to the button or menu item that fired the action; any other
                // event source gives a null anchor and showPopup falls back to a fixed offset.
                previousQueries.showPopup((e.getSource() instanceof Component)
                    ? (Component) e.getSource() : null);
            }
        };

        
        // Any change to the query or to the builder's place in the component tree can alter which
        // actions apply, so both kinds of event trigger the same deferred re-check.
        builder.addQueryProviderListener(new QueryProviderListener() {
            public void eventOccured(QueryProviderEvent e) {
                resetActionsEnabled();
            }
        });
        builder.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                resetActionsEnabled();
            }
            public void ancestorMoved(AncestorEvent event) {
                resetActionsEnabled();
            }
            public void ancestorRemoved(AncestorEvent event) {
                resetActionsEnabled();
            }
        });

        // A single shared runnable, so each scheduled re-check runs the same resetEnabledStatus on
        // the event dispatch thread.
        this.actionRunnable = new Runnable() {
            public void run() {
                resetEnabledStatus();
            }
        };

        // Sets the initial enabled state; the call is deferred, so it runs after the constructor
        // has finished.
        resetActionsEnabled();
    }

    /**
     * Set the broker factory to use for running queries.
     */
    public void setBrokerFactory(BrokerFactory factory) {
        this.factory = factory;
    }

    /**
     * Add menu items to the given menu.
     */
    public void installMenu(JMenu menu) {
        // The recent-queries action is swapped for the QueryMenu itself, so the menu gets a
        // cascading submenu of past queries rather than an item that opens a popup.
        Action[] actions = getActions();
        for (int i = 0; actions != null && i < actions.length; i++) {
            if (actions[i] == recentQueriesAction) {
                JMenuItem item = menu.add(previousQueries);
                item.setIcon(null);
            } else {
                JMenuItem item = menu.add(actions[i]);
                item.setIcon(null);
                // Only execute gets a shortcut: Enter with the platform menu modifier, which
                // Toolkit reports as Ctrl on most systems and Command on macOS.
                if (actions[i] == executeAction)
                    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
                        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            }
        }
    }

    /**
     * Called whenever the query has probably changed.
     */
    private void resetActionsEnabled() {
        // Defers the work to the event dispatch thread, since listeners may fire on other threads
        // and the check touches Swing state.
        SwingUtilities.invokeLater(actionRunnable);
    }

    /**
     * Reset the enabled status of the actions appropriately.
     */
    private void resetEnabledStatus() {
        // Opened solely to test-compile the query; it is closed in the finally block whatever the
        // outcome.
        Broker broker = factory.newBroker();
        try {
            // A hidden builder disables everything this method manages; the load and
            // recent-queries actions are never changed here and stay enabled.
            boolean actionsEnabled = builder.isVisible();
            boolean queryEnabled = false;
            if (actionsEnabled) {
                Query q = null;
                try {
                    // A parse or compile failure is swallowed and leaves q null, which disables
                    // the four query-dependent actions.
                    q = builder.getQuery(broker, true);
                } catch (Exception ex) {
                    // problem parsing query
                }
                queryEnabled = (q != null);
            }

            executeAction.setEnabled(queryEnabled && actionsEnabled);
            sqlAction.setEnabled(queryEnabled && actionsEnabled);
            showJavaAction.setEnabled(queryEnabled && actionsEnabled);
            showXMLAction.setEnabled(queryEnabled && actionsEnabled);
            // Clear and save need only a visible builder, not a valid query, so a half-written
            // query can still be cleared or saved.
            clearQueryAction.setEnabled(actionsEnabled);
            saveAction.setEnabled(actionsEnabled);
        } finally {
            broker.close();
        }
    }

    /**
     * Return the file chooser for saving/opening queries, constructing
     * if necessary. The chooser is reused between uses.
     */
    private synchronized JFileChooser getFileChooser() {
        // Reusing one chooser keeps the directory the user last browsed to between save and load
        // dialogs.
        if (chooser != null)
            return chooser;
        chooser = new JFileChooser();
        QueryFileFilter ff = new QueryFileFilter();
        chooser.addChoosableFileFilter(ff);
        // Makes the query filter the default selection rather than just one of the choices.
        chooser.setFileFilter(ff);
        return chooser;
    }

    /**
     * Save the current query to a file.
     */
    private void saveQuery()
        throws IOException {
        JFileChooser fileChooser = getFileChooser();
        // Cancel, close or error all return early without writing anything.
        int returnVal = fileChooser.showSaveDialog(null);
        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;

        File f = fileChooser.getSelectedFile();
        if (f == null)
            return;
        // The suffix is added only when the name has no dot, so "orders" becomes "orders.jql"
        // while "orders.v2" is kept as typed.
        if (f.getName().indexOf(".") == -1)
            f = new File(f.getAbsolutePath() + QueryFileFilter.SUFFIX);

        QueryBuilder.QueryBuilderData data = builder.getQueryBuilderData();

        // The file is created or truncated before serialization starts; the finally block closes
        // the raw stream even if writeObject throws.
        FileOutputStream fout = new FileOutputStream(f);
        try {
            // Closing the object stream flushes its buffer into the file before the outer close
            // runs.
            ObjectOutputStream oout = new ObjectOutputStream(fout);
            oout.writeObject(data);
            oout.close();
        } finally {
            fout.close();
        }
    }

    /**
     * Prompt for and load a previously saved query.
     */
    private void loadQuery()
        throws IOException, ClassNotFoundException {
        JFileChooser fileChooser = getFileChooser();
        int returnVal = fileChooser.showOpenDialog(null);
        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;

        File f = fileChooser.getSelectedFile();
        if (f == null)
            return;

        loadQuery(f);
    }

    /**
     * Load a previously saved query from the given file.
     */
    public void loadQuery(File f)
        throws IOException, ClassNotFoundException {
        // Public counterpart of the prompting loadQuery, usable when the file is already known.
        FileInputStream fin = new FileInputStream(f);
        QueryBuilder.QueryBuilderData data;
        try {
            ObjectInputStream oin = new ObjectInputStream(fin);
            // A file holding any other serialized type fails this cast with a ClassCastException,
            // which propagates to the caller.
            data = (QueryBuilder.QueryBuilderData) oin.readObject();
            oin.close();
        } finally {
            fin.close();
        }

        // The builder is updated only after both streams are closed and the object is read in
        // full, so a failed read leaves the current query untouched.
        builder.setQueryBuilderData(data);
    }


    /**
     * Run the query to the consumer.
     */
    private void queryAction(boolean execute) {
        // Kept null until created so the finally block can tell whether there is a broker to clean
        // up.
        Broker broker = null;
        try {
            broker = factory.newBroker();
            // The query runs inside a transaction; any path that keeps ownership here rolls it
            // back in the finally block rather than committing.
            broker.begin();

            Query q = builder.getQuery(broker, true);
            Map params = builder.getParameterMap(broker);
            if (consumer != null) {
                // With execute false only the data store actions for the parameters are shown; the
                // query is not run.
                if (execute) {
                    consumer.setResults(q, params);
                    // the results load related objects through the broker; their tab closes it
                    broker = null;
                } else
                    consumer.showQuery(q.getDataStoreActions(params));
                // With a null consumer nothing is shown and the query is not recorded.
                previousQueries.addQuery(builder.getQueryBuilderData());
            }
        } catch (Exception ex) {
            // Any failure, including compile errors or a null query, is reported in a dialog
            // rather than thrown from the event handler.
            ExceptionPanel.showErrorDialog(null, ex.getMessage(), ex);
        } finally {
            // Null here means either no broker was created or ownership passed to the consumer on
            // execute.
            if (broker != null) {
                if (broker.isActive())
                    broker.rollback();
                broker.close();
            }
        }
    }

    /**
     * Return the "execute" {@link Action}
     */
    public Action getExecuteAction() {
        return executeAction;
    }

    /**
     * Return the "show SQL" {@link Action}
     */
    public Action getSqlAction() {
        return sqlAction;
    }

    /**
     * Return the "clear query" {@link Action}
     */
    public Action getClearQueryAction() {
        return clearQueryAction;
    }

    /**
     * Return the "show Java" {@link Action}
     */
    public Action getShowJavaAction() {
        return showJavaAction;
    }

    /**
     * Return the "show XML" {@link Action}
     */
    public Action getShowXMLAction() {
        return showXMLAction;
    }

    /**
     * Return the "save query" {@link Action}
     */
    public Action getSaveAction() {
        return saveAction;
    }

    /**
     * Return the "load query" {@link Action}
     */
    public Action getLoadAction() {
        return loadAction;
    }

    /**
     * Return the "recent queries" {@link Action}
     */
    public Action getRecentQueriesAction() {
        return recentQueriesAction;
    }

    /**
     * Return all of the above {@link Action}s
     */
    public Action[] getActions() {
        // The order here fixes the order of items added by installMenu.
        return new Action[]{
                getExecuteAction(),
                getSqlAction(),
                getShowJavaAction(),
                getShowXMLAction(),
                getClearQueryAction(),
                getSaveAction(),
                getLoadAction(),
                getRecentQueriesAction(),
            };
    }

    /**
     * Keeps the recent-query history as menu components: query items first, newest at index 0,
     * then a separator and the clear item as the last two components; the counts below rely on
     * that layout.
     */
    private class QueryMenu
        extends XMenu {

        /**
         * Storage key under which the list of recent query data is persisted.
         */
        private static final String PREVIOUS_QUERIES = "previous-query-list";

        private JMenuItem emptyItem;
        private JMenuItem clearItem;
        private JMenuItem emptyPopupItem;
        private JMenuItem clearPopupItem;

        /**
         * Null when storage is not initialized, in which case history lives only in memory for
         * this session.
         */
        private Storage store;

        private QueryMenu(String name) {
            super(name);

            // get a store for this class
            if (Storage.isInitialized())
                store = Storage.forClass(QueryController.class);
            else
                store = null;

            // Separator and clear item are added before any query items so that every later insert
            // at index 0 lands above them.
            addSeparator();

            // "clear" item and button
            ActionListener clearListener = new AbstractAction() {
                // Removes everything above the last two components, leaving the separator and
                // clear item, then shows the disabled placeholder.
                public void actionPerformed(ActionEvent e) {
                    while (getMenuComponents().length > 2)
                        remove(0);
                    insert(emptyItem, 0);
                    clearItem.setEnabled(false);
                    clearPopupItem.setEnabled(false);
                    if (store != null) {
                        try {
                            store.removeObjectProperty(PREVIOUS_QUERIES);
                        } catch (Exception e2) {
                            // don't care if we can't remove
                        }
                    }
                }
            };

            clearItem = new JMenuItem(
                _loc.get("builder-menu-clearqueries").getMessage());
            clearItem.addActionListener(clearListener);
            add(clearItem);

            // A separate item with the same listener, because one Swing component can belong to
            // only one parent and the popup needs its own.
            clearPopupItem = new JMenuItem(
                _loc.get("builder-menu-clearqueries").getMessage());
            clearPopupItem.addActionListener(clearListener);

            // show previous queries if they are stored
            List datas = null;
            // A failure to read stored history is printed and treated as an empty history.
            if (store != null) {
                try {
                    datas = (List) store.getObjectProperty(PREVIOUS_QUERIES);
                } catch (Exception e) {
                    // want to know what the exception was
                    e.printStackTrace();
                }
            }
            emptyItem = new JMenuItem(
                _loc.get("builder-previous-none").getMessage());
            emptyItem.setEnabled(false);
            if (datas == null || datas.size() == 0) {
                insert(emptyItem, 0);
                clearItem.setEnabled(false);
                clearPopupItem.setEnabled(false);
            } else {
                // Iterating backwards and inserting at 0 keeps the stored order: for [A, B, C] it
                // inserts C, then B, then A, giving A, B, C from the top.
                for (int i = datas.size() - 1; i >= 0; i--)
                    insert(new QueryMenuItem((QueryBuilder.QueryBuilderData)
                        datas.get(i)), 0);
            }

            // Popup counterpart of emptyItem, kept separate for the same one-parent reason as
            // clearPopupItem.
            emptyPopupItem = new JMenuItem(
                _loc.get("builder-previous-none").getMessage());
            emptyPopupItem.setEnabled(false);
        }

        /**
         * Builds a fresh popup each time from copies of the menu's query items, since adding the
         * originals would move them out of the menu.
         */
        private void showPopup(Component component) {
            JPopupMenu menu = new JPopupMenu();
            Component[] components = getMenuComponents();
            for (int i = 0; components != null && i < components.length; i++)
                if (components[i] instanceof QueryMenuItem)
                    menu.add(new QueryMenuItem(((QueryMenuItem) components[i]).
                        data));

            if (menu.getComponentCount() == 0)
                menu.add(this.emptyPopupItem);

            menu.addSeparator();
            menu.add(this.clearPopupItem);
            // Opens just below the anchor component, or 50 pixels down when there is no anchor.
            menu.show(component, 0, (component == null) ? 50
                : component.getSize().height);
        }

        /**
         * Moves data to the top of the history, dropping any equal older entry, caps the list, and
         * persists it when storage is available.
         */
        private void addQuery(QueryBuilder.QueryBuilderData data) {
            clearItem.setEnabled(true);
            clearPopupItem.setEnabled(true);

            Component[] cs = this.getMenuComponents();
            if (cs.length > 0) {
                if (cs[0] == emptyItem)
                    remove(0);
                else if (cs[0] instanceof QueryMenuItem) {
                    // If the newest entry already equals data, the method stops here, so
                    // re-running the same query neither reorders nor re-persists the list.
                    if (((QueryMenuItem) cs[0]).data.equals(data))
                        return;
                }
            }
            // Re-read because the placeholder may just have been removed, shifting the indexes.
            cs = this.getMenuComponents();
            for (int i = 0; i < cs.length; i++)
                if (cs[i] instanceof QueryMenuItem &&
                    ((QueryMenuItem) cs[i]).data.equals(data))
                    remove(i);

            // Example of the cap that follows: with 20 query items plus separator and clear item,
            // inserting a 21st makes 23 components, and removing index 20 drops the oldest query
            // item to get back to 22.
            insert(new QueryMenuItem(data), 0);

            // Only allow a maximum of 20 query items
            while (this.getMenuComponents().length > 22)
                this.remove(20);

            // The persisted list is rebuilt from the menu in display order, newest first, matching
            // the order the constructor restores.
            if (store != null) {
                // store this list in persistence and list them
                ArrayList datas = new ArrayList();
                cs = this.getMenuComponents();
                for (int i = 0; i < cs.length; i++)
                    if (cs[i] instanceof QueryMenuItem)
                        datas.add(((QueryMenuItem) cs[i]).data);

                try {
                    // A storage failure is printed and ignored; the in-memory menu is kept either
                    // way.
                    store.setObjectProperty(PREVIOUS_QUERIES, datas);
                } catch (Exception e) {
                    // want to know what the exception was
                    e.printStackTrace();
                }
            }
        }

        /**
         * Menu entry that carries a query's builder data; its label is that data's toString.
         */
        private class QueryMenuItem
            extends XMenuItem {

            private QueryBuilder.QueryBuilderData data;

            private QueryMenuItem(QueryBuilder.QueryBuilderData data) {
                super(data.toString());
                this.data = data;
                addActionListener(new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        // Choosing an entry loads its data back into the builder but does not
                        // reorder the history.
                        builder.setQueryBuilderData(QueryMenuItem.this.data);
                    }
                });
            }
        }
    }

    /**
     * Simple file filter for our query save/open.
     */
    static class QueryFileFilter
        extends FileFilter {
        /**
         * Appended by saveQuery to names without a dot and required by accept.
         */
        public static final String SUFFIX = ".jql";

        public boolean accept(File file) {
            // Directories are accepted so the user can navigate through them in the chooser.
            if (file.isDirectory())
                return true;

            String filename = file.getName();
            // The match is case-sensitive, so a name ending in ".JQL" is hidden.
            return filename.endsWith(SUFFIX);
        }

        public String getDescription() {
            return _loc.get("builder-filter-queries").getMessage();
        }
    }
}
