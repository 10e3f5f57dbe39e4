package com.belridex.ide.ui;

import java.awt.*;
import java.awt.event.*;
import javax.swing.*;

/**
 * Test helpers: find components, and act on a modal window from a Swing Timer once it shows.
 */
final class PickerTestSupport {
    interface WindowAction { void run(Window window) throws Exception; }

    static final WindowAction CLOSE = new WindowAction() {
        public void run(Window w) {
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)); // the close button
        }
    };

    private static Throwable _failure;

    /** Runs the action once on the first showing window of the type; check() rethrows its failure. */
    static void whenShown(final Class type, final WindowAction action) {
        _failure = null;
        final Timer timer = new Timer(100, null);
        timer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (type.isInstance(windows[i]) && windows[i].isShowing()) {
                        timer.stop();
                        try {
                            action.run(windows[i]);
                        } catch (Throwable t) {
                            _failure = t;
                            windows[i].dispose();
                        }
                        return;
                    }
                }
            }
        });
        timer.start();
    }

    /** Checks the next dialog's title and approves the file in its Swing chooser. */
    static void approveInChooser(final String title, final java.io.File file) {
        whenShown(JDialog.class, new WindowAction() {
            public void run(Window window) {
                org.junit.Assert.assertEquals(title, ((JDialog) window).getTitle());
                JFileChooser chooser = (JFileChooser) find(window, JFileChooser.class);
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    static void check() {
        if (_failure != null)
            throw new AssertionError(_failure);
    }

    static Component find(Component c, Class type) {
        return find(c, type, null);
    }
    /** The first component of the type inside c; a non-null text must match a button's. */
    static Component find(Component c, Class type, String text) {
        return Gui.find((Container) c, type, text);
    }
}
