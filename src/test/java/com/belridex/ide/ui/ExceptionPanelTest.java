/*
 * Tests ExceptionPanel's browsing of several throwables with Previous and Next, and the error
 * dialog from showErrorDialog. That dialog is run on the event thread through Gui.modal while the
 * answer toggles the details and clicks Continue.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.Test;

public class ExceptionPanelTest {

    /** The trace area, inside the details tile. */
    static JTextArea log(Container panel) {
        // Looks for the first text area inside the first CollapsibleTile, not anywhere in the
        // panel.
        return (JTextArea) Gui.find((Container) Gui.find(panel, CollapsibleTile.class, null),
            JTextArea.class, null);
    }

    @Test(timeout = 20000)
    public void browsesThrowables() {
        Throwable a = new Exception("first"), b = new Exception("second"),
            c = new Exception("third");
        // The array a, b, a, c holds a twice. Next goes first, second, third and is then disabled,
        // so the repeat is shown only once.
        ExceptionPanel panel = new ExceptionPanel("msg", new Throwable[]{ a, b, a, c });
        AbstractButton prev = Gui.button(panel, "Previous");
        AbstractButton next = Gui.button(panel, "Next");
        JTextArea log = log(panel);
        assertTrue(log.getText().startsWith("java.lang.Exception: first"));
        // Stack frames are shown in the text area indented as "  at ".
        assertTrue(log.getText().contains("  at "));
        assertFalse(prev.isEnabled());
        next.doClick();
        assertTrue(log.getText().contains("second"));
        next.doClick();
        assertTrue(log.getText().contains("third"));
        assertFalse(next.isEnabled());
        prev.doClick();
        assertTrue(log.getText().contains("second"));

        // With a single throwable the panel has no Next button.
        assertNull(Gui.button(new ExceptionPanel(a), "Next"));
        // no throwables at all
        assertEquals("", log(new ExceptionPanel("m", null)).getText());
    }

    @Test(timeout = 30000)
    public void dialogTogglesDetailsAndContinues() throws Exception {
        // Values are recorded inside the answer and checked only after the dialog has closed.
        final Object[] seen = new Object[4];
        Gui.modal(JDialog.class, new Gui.Answer() {
            public void answer(Window w) {
                JDialog dialog = (JDialog) w;
                seen[0] = dialog.getTitle();
                seen[1] = new Integer(dialog.getContentPane().getPreferredSize().height);
                // Show Details grows the content pane from 170 to 300 pixels high and relabels the
                // button to Hide Details.
                Gui.button(dialog, "Show Details").doClick();
                seen[2] = new Integer(dialog.getContentPane().getPreferredSize().height);
                seen[3] = Gui.button(dialog, "Hide Details");
                Gui.button(dialog, "Continue").doClick();
            }
        }, new Callable() {
            public Object call() {
                ExceptionPanel.showErrorDialog(null, "Failed", new Exception("x"));
                return null;
            }
        });
        assertEquals("Failed", seen[0]);
        assertEquals(new Integer(170), seen[1]);
        assertEquals(new Integer(300), seen[2]);
        assertNotNull(seen[3]);
    }
}
