package com.belridex.ide.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test support: finds components and answers modal dialogs.
 */
public class Gui {

    public interface Answer {
        void answer(Window w);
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

    /** Runs the call on the event thread; a timer answers each showing window of the type. */
    public static void modal(final Class type, final Answer answer, Runnable call)
        throws Exception {
        Timer timer = new Timer(300, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (type.isInstance(windows[i]) && windows[i].isShowing())
                        answer.answer(windows[i]);
            }
        });
        timer.start();
        try {
            SwingUtilities.invokeAndWait(call);
        } finally {
            timer.stop();
        }
    }
}
