/*
 * Tests the query browser's actions by driving its controller, menu and toolbar, and checks the
 * builder, the result tabs, the recent-queries menu and the validity icon. Each test gets a new
 * browser from BrowserFixture in setUp, but they all share the broker factory and its sample rows,
 * which SampleUnit caches. Swing work runs on the event thread through SampleUnit.onEventThread.
 * Gui.drain lets queued events finish, such as the validation that enables the query actions,
 * before the test clicks or asserts. setQuery is the usual first step; an action is then fired and
 * its effect checked.
 */
package kodo.ide.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belridex.ide.ui.Gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import kodo.ide.browser.QueryBrowser;
import kodo.ide.browser.QueryTabs;
import kodo.ide.browser.SampleUnit;
import kodo.ide.query.QueryBuilder.QueryBuilderData;

import org.apache.openjpa.kernel.Broker;
import org.apache.openjpa.kernel.DelegatingBrokerFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The query browser's actions, run through its controller, menu and toolbar on the sample unit.
 */
public class QueryControllerTest
{
    /**
     * With the sample salaries 5200, 4100 and 6300, s=5000 matches two employees (Alice and
     * Carol), so Execute reports "2 results". With s=6000, only Carol matches.
     */
    private static final String Q = "SELECT e FROM Employee e WHERE e.salary > :s";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reassigned by setUp before each test, so no test sees another's tabs or builder state.
     */
    private QueryBrowser _browser;
    private QueryController _controller;
    private QueryBuilder _builder;
    private QueryTabs _tabs;

    @Before
    public void setUp()
        throws Exception
    {
        _browser = BrowserFixture.browser();
        _controller = _browser.getController();
        _builder = _browser.getQueryBuilder();
        // The browser's result tab pane, found by type. tab() reads the selected tab from it.
        _tabs = (QueryTabs) Gui.find(_browser, QueryTabs.class, null);
    }

    /**
     * The candidate is always sample.Employee, with one parameter "s" passed as text. The builder
     * converts the text to the query's type when it builds the parameter map.
     */
    private void setQuery(String query, String value)
    {
        _builder.setQueryBuilderData(new QueryBuilderData("sample.Employee", query,
            new String[][]{ { "s", value } }));
    }

    /** The selected tab's title and text. */
    private String tab()
    {
        // The first text component in the selected tab holds its content. The result is also
        // passed as the assertion message, so a failure shows what the tab held.
        JTextComponent text = (JTextComponent) Gui.find(
            (Container) _tabs.getSelectedComponent(), JTextComponent.class, null);
        return _tabs.getTitleAt(_tabs.getSelectedIndex()) + ": " + text.getText();
    }

    /** Execute (menu item, Ctrl/Cmd+Enter), Show SQL, Show Java, Show XML and Clear. */
    @Test(timeout = 60000)
    public void actions()
        throws Exception
    {
        // The builder is a Swing component, so its data is set on the event thread. The drain that
        // follows lets the validation this posts run before the menu item is clicked.
        SampleUnit.onEventThread(new Callable() {
            public Object call()
            {
                setQuery(Q, "5000");
                return null;
            }
        });
        Gui.drain();
        SampleUnit.onEventThread(new Callable() {
            public Object call()
                throws Exception
            {
                JMenu menu = new JMenu();
                _controller.installMenu(menu);
                // The menu's first item is Execute, bound to Enter with the platform's menu
                // shortcut key (Ctrl or Cmd).
                assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
                    menu.getItem(0).getAccelerator());
                // Each broker the browser opens is recorded in order: made[0] for Execute, made[1]
                // for Show SQL, then one each for Show Java and Show XML, which gives the 4
                // checked below.
                final List made = new ArrayList();
                _browser.setBrokerFactory(new DelegatingBrokerFactory(SampleUnit.factory()) {
                    public Broker newBroker()
                    {
                        made.add(super.newBroker());
                        return (Broker) made.get(made.size() - 1);
                    }
                });
                // Executing from the menu opens a single results tab titled after the candidate's
                // short name.
                menu.getItem(0).doClick();
                assertEquals(1, _tabs.getTabCount());
                assertEquals("Employee results", _tabs.getTitleAt(0));
                assertTrue(((JLabel) Gui.find((Container) _tabs.getComponentAt(0),
                    JLabel.class, null)).getText().startsWith("2 results"));

                // The actions accept a null event. Each one replaces the single tab rather than
                // adding another, so the tab count stays 1.
                _controller.getSqlAction().actionPerformed(null);
                assertTrue(tab(), tab().toUpperCase().contains("SALARY >"));
                // the replaced results tab and Show SQL closed their brokers
                assertTrue(((Broker) made.get(0)).isClosed() && ((Broker) made.get(1)).isClosed());
                _controller.getShowJavaAction().actionPerformed(null);
                assertTrue(tab(), tab().startsWith("sample.Employee: ") && tab().contains(Q));
                _controller.getShowXMLAction().actionPerformed(null);
                // The XML form escapes ">" as "&gt;", so the search is for the escaped text.
                assertTrue(tab(), tab().startsWith("EmployeeQuery: ")
                    && tab().contains("salary &gt; :s"));
                assertEquals(4, made.size());
                assertEquals(1, _tabs.getTabCount());

                // Clear leaves an empty candidate, empty text and an empty parameter array.
                _controller.getClearQueryAction().actionPerformed(null);
                assertEquals(new QueryBuilderData("", "", new String[0][]),
                    _builder.getQueryBuilderData());
                return null;
            }
        });
    }

    /** Save writes a .jql file through the file chooser; Load puts it back in the builder. */
    @Test(timeout = 60000)
    public void saveAndLoad()
        throws Exception
    {
        setQuery(Q, "5000");
        QueryBuilderData data = _builder.getQueryBuilderData();
        // The chosen name "q" has no extension, and the file is written as q.jql.
        Gui.withDialog(_controller.getSaveAction(), new File(tmp.getRoot(), "q"));
        File saved = new File(tmp.getRoot(), "q.jql");
        assertTrue(saved.isFile());

        // Clearing first makes the equality below prove that Load restored the candidate, the text
        // and the parameters.
        _builder.clear();
        Gui.withDialog(_controller.getLoadAction(), saved);
        assertEquals(data, _builder.getQueryBuilderData());
    }

    /** Recent queries: latest first without duplicates, in menu and popup; pick one; clear. */
    @Test(timeout = 60000)
    public void recentQueries()
        throws Exception
    {
        SampleUnit.onEventThread(new Callable() {
            public Object call()
                throws Exception
            {
                // The browser goes into a visible frame because Swing needs the toolbar button to
                // be showing before it can pop up a menu. The frame is disposed in finally.
                JFrame frame = new JFrame();
                frame.getContentPane().add(_browser);
                frame.pack();
                frame.setVisible(true);
                try
                {
                    JMenu menu = new JMenu();
                    _controller.installMenu(menu);
                    // Item 7 is the recent-queries submenu, and its last item clears the history,
                    // so the counts below start from an empty list.
                    JMenu recent = (JMenu) menu.getItem(7);
                    recent.getItem(recent.getItemCount() - 1).doClick();
                    // Executing 5000, 6000 and then 5000 again moves the repeated query to the
                    // front instead of adding it twice. The count of 4 is the two entries plus the
                    // two items after them.
                    String[] values = { "5000", "6000", "5000" };
                    for (int i = 0; i < values.length; i++)
                    {
                        setQuery(Q, values[i]);
                        _controller.getExecuteAction().actionPerformed(null);
                    }
                    assertEquals(4, recent.getItemCount());
                    assertEquals(Q + " [s=5000]", recent.getItem(0).getText());
                    assertEquals(Q + " [s=6000]", recent.getItem(1).getText());
                    // Picking an entry restores its candidate, text and parameter value in the
                    // builder.
                    recent.getItem(1).doClick();
                    assertEquals(new QueryBuilderData("sample.Employee", Q,
                        new String[][]{ { "s", "6000" } }), _builder.getQueryBuilderData());

                    AbstractButton button = null;
                    // The toolbar button is identified by its action, not its position.
                    Component[] cs = ((Container) Gui.find(_browser,
                        QueryBrowserToolBar.class, null)).getComponents();
                    for (int i = 0; i < cs.length; i++)
                        if (cs[i] instanceof AbstractButton && ((AbstractButton) cs[i])
                            .getAction() == _controller.getRecentQueriesAction())
                            button = (AbstractButton) cs[i];
                    button.doClick();
                    // The popup the button opened is the first element of the current menu
                    // selection path.
                    JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().
                        getSelectedPath()[0];
                    assertEquals(Q + " [s=5000]",
                        ((JMenuItem) popup.getComponent(0)).getText());
                    ((JMenuItem) popup.getComponent(popup.getComponentCount() - 1)).doClick();
                    // Clearing from the popup also empties the menu. What remains is a disabled
                    // first item and the two trailing items.
                    assertEquals(3, recent.getItemCount());
                    assertFalse(recent.getItem(0).isEnabled());
                }
                finally
                {
                    frame.dispose();
                }
                return null;
            }
        });
    }

    /**
     * The validity icon and tooltip follow the typed query, a double click shows the error, and
     * the query actions are disabled while it is invalid.
     */
    @Test(timeout = 60000)
    public void validity()
        throws Exception
    {
        final QueryValidator validator = (QueryValidator) Gui.find(_browser,
            QueryValidator.class, null);
        // Employee has no field "nope", so validation fails and its message names that field.
        setQuery("SELECT e FROM Employee e WHERE e.nope > :s", "1");
        Gui.drain();
        assertTrue(((ImageIcon) validator.getIcon()).getDescription().endsWith("query_invalid.gif"));
        assertTrue(validator.getToolTipText().contains("nope"));
        assertFalse(_controller.getExecuteAction().isEnabled());
        // Only the query actions are disabled while the query is invalid; Clear stays usable.
        assertTrue(_controller.getClearQueryAction().isEnabled());

        Gui.DialogCloser closer = new Gui.DialogCloser(null);
        Gui.modal(JDialog.class, closer, new Callable() {
            public Object call()
            {
                // A click count of 2 makes this a double click, which opens the modal error
                // dialog; the closer records its title.
                validator.dispatchEvent(new MouseEvent(validator, MouseEvent.MOUSE_CLICKED,
                    0, 0, 1, 1, 2, false));
                return null;
            }
        });
        assertTrue(closer.title, closer.title.contains("nope"));

        ((JTextArea) Gui.find(_builder, JTextArea.class, null)).setText(Q);
        // The drain lets the validator re-check the new text before its icon and tooltip are read.
        Gui.drain();
        assertTrue(((ImageIcon) validator.getIcon()).getDescription().endsWith("query_valid.gif"));
        assertEquals("The query is valid.", validator.getToolTipText());
        assertTrue(_controller.getExecuteAction().isEnabled());
    }

    /** A failing query shows the error dialog. */
    @Test(timeout = 60000)
    public void errorsShowDialog()
        throws Exception
    {
        // The query stops after WHERE, so it fails when executed.
        setQuery("SELECT e FROM Employee e WHERE", "1");
        // withDialog returns the title of the error dialog raised by Execute.
        String title = Gui.withDialog(_controller.getExecuteAction(), null);
        assertTrue(title, title.contains("WHERE"));
    }
}
