/*
 * Provides a desktop window for composing and running persistence queries: a builder on the left,
 * result tabs on the right and a toolbar above. The constructor creates one shared controller from
 * the broker factory, builder and result tabs, and the toolbar receives that same controller. main
 * parses class arguments and loads the broker factory on a background thread. A second thread
 * waits for that factory and registers metadata for the named classes while the frame is built.
 * The browser is created only after the factory thread has been joined.
 */
package kodo.ide.browser;

import com.belridex.ide.ui.swing.XCheckBox;
import com.belridex.ide.ui.swing.XFrame;
import com.belridex.ide.ui.swing.XMenu;
import com.belridex.ide.ui.swing.XMenuBar;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XSplitPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

import kodo.ide.query.QueryBrowserToolBar;
import kodo.ide.query.QueryBuilder;
import kodo.ide.query.QueryController;

import org.apache.openjpa.kernel.Bootstrap;
import org.apache.openjpa.kernel.BrokerFactory;
import org.apache.openjpa.lib.conf.ProductDerivations;
import org.apache.openjpa.lib.meta.ClassArgParser;
import org.apache.openjpa.lib.util.Localizer;
import org.apache.openjpa.lib.util.Options;
import org.apache.openjpa.meta.MetaDataRepository;
import org.apache.openjpa.util.ClassResolver;
import org.apache.openjpa.util.MultiLoaderClassResolver;

public class QueryBrowser
    extends XPanel
{
    // localizer
    private static Localizer _loc = Localizer.forPackage(QueryBrowser.class);

    /**
     * Supplies the query being edited; the controller and toolbar both take this same instance.
     */
    private final QueryBuilder _builder;
    /**
     * Created from the factory, builder and result tabs. It is reached directly from main to
     * install the menu.
     */
    private final QueryController _controller;
    /**
     * Passed to the builder so that it can resolve type names.
     */
    private final ClassResolver _resolver;
    private final QueryBrowserToolBar _toolbar;

    /**
     * Builds the builder and result tabs first, because the controller and toolbar are created
     * from them.
     */
    public QueryBrowser(BrokerFactory factory, ClassResolver resolver) {
        _resolver = resolver;

        setLayout(new BorderLayout());

        JSplitPane split = new XSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        add(split, BorderLayout.CENTER);

        JPanel leftPanel = new XPanel(new BorderLayout());
        split.add(leftPanel, JSplitPane.LEFT);

        JPanel rightPanel = new XPanel(new BorderLayout());
        split.add(rightPanel, JSplitPane.RIGHT);

        _builder = new QueryBuilder(_resolver);
        leftPanel.add(_builder, BorderLayout.CENTER);

        final QueryTabs result = new QueryTabs();
        rightPanel.add(result, BorderLayout.CENTER);

        // Unchecked at first; each toggle passes its new state to the result tabs, which decides
        // whether results open in new tabs.
        final JCheckBox check =
            new XCheckBox(_loc.get("querytabs-new-tabs").getMessage());
        // Shrinks the label to 11 points, but only when the look-and-feel has given the box a
        // font.
        if (check.getFont() != null)
            check.setFont(check.getFont().deriveFont(11.0f));
        check.setSelected(false);
        rightPanel.add(check, BorderLayout.SOUTH);
        check.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                result.setOpenNewTabs(check.isSelected());
            }
        });

        _controller = new QueryController(factory, _builder, result);
        _toolbar = new QueryBrowserToolBar(factory, _builder, _controller);
        add(_toolbar, BorderLayout.NORTH);
    }

    /**
     * Updates both the controller and the toolbar, since each was given the factory separately and
     * keeps its own copy.
     */
    public void setBrokerFactory(BrokerFactory factory) {
        _controller.setBrokerFactory(factory);
        _toolbar.setBrokerFactory(factory);
    }

    public QueryBuilder getQueryBuilder() {
        return _builder;
    }

    public QueryController getController() {
        return _controller;
    }

    /**
     * Treats the argument as a file path when such a file exists, and otherwise as a resource name
     * passed to ProductDerivations.load, with a null class loader in both cases.
     */
    private static BrokerFactory newBrokerFactory(String propFile) {
        File f = new File(propFile);
        ClassLoader loader = null;
        if (f.exists())
            return Bootstrap.getBrokerFactory(
                ProductDerivations.load(f, null, loader), null);
        else
            return Bootstrap.getBrokerFactory(
                ProductDerivations.load(propFile, null, loader), null);
    }

    public static void main(String[] args)
        throws Exception 
    {
        Options opts = new Options();
        // setFromCmdLine returns the arguments that are not options; these are the class names to
        // load.
        final String[] clsArgs = opts.setFromCmdLine(args);
        // Takes the configuration from -properties or -p and removes that option from opts, using
        // the default file name when the option is absent.
        final String propFile = opts.removeProperty("properties", "p",
            "kodo.properties");
        // Prints usage and exits without opening a window when no class arguments are given.
        if (clsArgs.length == 0) {
            System.err.println(_loc.get("tool-usage"));
            return;
        }

        // set up the look-and-feel
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        // mac os x support for swing controls
        System.setProperty("com.apple.macos.smallTabs", "true");
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("com.apple.macos.useScreenMenuBar", "true");
        System.setProperty("com.apple.mrj.application.growbox.intrudes",
            "true");
        System.setProperty("apple.awt.showGrowBox", "true");

        // load the broker factory in a thread
        final BrokerFactory[] factories = new BrokerFactory[1];
        final Thread factoryThread = new Thread() {
            public void run() {
                factories[0] = newBrokerFactory(propFile);
            }
        };
        factoryThread.start();

        // load classes in a thread
        Thread classLoadThread = new Thread() {
            public void run() {
                ClassArgParser cap = new ClassArgParser();
                boolean joined = false;
                BrokerFactory factory = null;
                // Parses every argument before it needs the factory, so class parsing overlaps
                // with factory loading.
                for (int i = 0; i < clsArgs.length; i++) {
                    Class[] classes = cap.parseTypes(clsArgs[i]);

                    // now we need the broker factory
                    if (!joined) {
                        try {
                            factoryThread.join();
                        } catch (InterruptedException ie) {
                        }
                        // The factory thread's factory, which the window uses too.
                        factory = factories[0];
                        joined = true;
                    }

                    MetaDataRepository repos = factory.getConfiguration().getMetaDataRepositoryInstance();
                    // Registers the metadata of each parsed class in the configuration's
                    // repository, with the final false argument.
                    for (int j = 0; j < classes.length; j++)
                        repos.getMetaData(classes[j], null, false);
                }
            }
        };
        classLoadThread.start();

        // build contents
        JFrame frame = new XFrame(propFile);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The factory the class-loading thread registers the types in; built again here only when
        // its thread failed, to report why. Types resolve only through this class's loader.
        factoryThread.join();
        QueryBrowser browser = new QueryBrowser((factories[0] != null) ? factories[0]
            : newBrokerFactory(propFile),
            new MultiLoaderClassResolver(new ClassLoader[]
                { QueryBrowser.class.getClassLoader() }));
        frame.getContentPane().add(browser);

        JMenuBar menuBar = new XMenuBar();
        frame.setJMenuBar(menuBar);

        JMenu menu = new XMenu(_loc.get("query-browser-menu").getMessage());
        menuBar.add(menu);
        browser._controller.installMenu(menu);

        // pack below resizes the frame to its preferred size, so the size is set again after show
        // to end at 800 by 600.
        frame.setSize(800, 600);

        frame.pack();
        frame.show();
        frame.setSize(800, 600);
    }
}
