package com.belridex.ide.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test support: finds components and popups, drains the event queue and answers modal dialogs.
 */
public class Gui {

    public interface Answer {
        void answer(Window w) throws Exception;
    }

    /** Closes the window as its close button does. */
    public static final Answer CLOSE = new Answer() {
        public void answer(Window w) {
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        }
    };

    /** Keeps the dialog's title, then approves the file in its file chooser or disposes it. */
    public static class DialogCloser implements Answer {
        private final File _file;
        public String title;

        public DialogCloser(File file) {
            _file = file;
        }

        public void answer(Window w) {
            title = ((JDialog) w).getTitle();
            JFileChooser chooser = (JFileChooser) find(w, JFileChooser.class, null);
            if (chooser == null) {
                w.dispose();
                return;
            }
            chooser.setSelectedFile(_file);
            chooser.approveSelection();
        }
    }

    /** The first component of the type, a button only if its text matches. */
    public static Component find(Container c, Class type, String text) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (type.isInstance(child) && (text == null
                || text.equals(((AbstractButton) child).getText())))
                return child;
            Component found = (child instanceof Container)
                ? find((Container) child, type, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    public static AbstractButton button(Container c, String text) {
        return (AbstractButton) find(c, AbstractButton.class, text);
    }

    /** The showing popup menu inside c or the windows it owns. */
    public static JPopupMenu findPopup(Component c) {
        if (c instanceof JPopupMenu && c.isShowing())
            return (JPopupMenu) c;
        List kids = new ArrayList(Arrays.asList(((Container) c).getComponents()));
        if (c instanceof Window)
            kids.addAll(Arrays.asList(((Window) c).getOwnedWindows()));
        for (int i = 0; i < kids.size(); i++)
            if (kids.get(i) instanceof Container) {
                JPopupMenu found = findPopup((Component) kids.get(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Lets the event queue run what was posted to it, and what that posts in turn. */
    public static void drain() throws Exception {
        for (int i = 0; i < 3; i++)
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
    }

    /** Performs the action on the event thread, a DialogCloser answering its dialog: the title. */
    public static String withDialog(final Action action, File file) throws Exception {
        DialogCloser closer = new DialogCloser(file);
        modal(JDialog.class, closer, new Callable() {
            public Object call() {
                action.actionPerformed(null);
                return null;
            }
        });
        return closer.title;
    }

    /**
     * Runs the call on the event thread and returns its result; a timer, started first, answers
     * each showing window of the type. An answer that throws disposes its window and fails here.
     */
    public static Object modal(final Class type, final Answer answer, Callable call)
        throws Exception {
        final Throwable[] failure = new Throwable[1];
        Timer timer = new Timer(300, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (type.isInstance(windows[i]) && windows[i].isShowing())
                        try {
                            answer.answer(windows[i]);
                        } catch (Throwable t) {
                            failure[0] = t;
                            windows[i].dispose();
                        }
            }
        });
        FutureTask task = new FutureTask(call);
        timer.start();
        try {
            SwingUtilities.invokeAndWait(task);
        } finally {
            timer.stop();
        }
        if (failure[0] != null)
            throw new AssertionError(failure[0]);
        return task.get();
    }
}
