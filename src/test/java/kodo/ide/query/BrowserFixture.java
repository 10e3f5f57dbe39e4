package kodo.ide.query;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import kodo.ide.browser.QueryBrowser;
import kodo.ide.browser.SampleUnit;

import org.apache.openjpa.util.MultiLoaderClassResolver;

/**
 * Test fixture: a query browser on the sample unit (see SampleUnit), and helpers to find
 * components and answer modal dialogs.
 */
public class BrowserFixture
{
    /** A query browser on the sample unit, wired as QueryBrowser.main does. */
    public static QueryBrowser browser()
        throws Exception
    {
        return new QueryBrowser(SampleUnit.factory(), new MultiLoaderClassResolver(
            new ClassLoader[]{ QueryBrowser.class.getClassLoader() }));
    }

    /** The first component of the given type under the container, depth first. */
    public static Component find(Container c, Class type)
    {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++)
        {
            if (type.isInstance(cs[i]))
                return cs[i];
            if (cs[i] instanceof Container)
            {
                Component found = find((Container) cs[i], type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Lets the event queue run what the listeners posted. */
    public static void flush()
        throws Exception
    {
        for (int i = 0; i < 3; i++)
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
    }

    /**
     * Started before a blocking call: closes the next modal dialog, first approving the given
     * file in a file chooser, and keeps the dialog's title.
     */
    public static class DialogCloser
        implements ActionListener
    {
        private final File _file;
        private final Timer _timer = new Timer(100, this);
        public volatile String title;

        public DialogCloser(File file)
        {
            _file = file;
            _timer.start();
        }

        public void actionPerformed(ActionEvent e)
        {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++)
            {
                if (!(ws[i] instanceof JDialog) || !ws[i].isShowing())
                    continue;
                _timer.stop();
                title = ((JDialog) ws[i]).getTitle();
                JFileChooser chooser = (JFileChooser) find(ws[i], JFileChooser.class);
                if (chooser != null)
                {
                    chooser.setSelectedFile(_file);
                    chooser.approveSelection();
                }
                else
                    ws[i].dispose();
                return;
            }
        }
    }
}
