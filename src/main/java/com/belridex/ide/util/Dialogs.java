/*
 * Thin static wrappers that pass their arguments to JOptionPane unchanged, so callers get its
 * blocking behaviour and option codes from one place.
 */
package com.belridex.ide.util;

import java.awt.Component;
import javax.swing.JOptionPane;

/**
 * Modal dialogs that block until the user answers; the return values are
 * the {@link JOptionPane} option codes.
 */
public final class Dialogs {

    private Dialogs() {
    }

    public static void showMessageDialog(Component parent, Object message) {
        JOptionPane.showMessageDialog(parent, message);
    }

    public static void showMessageDialog(Component parent, Object message,
        String title, int messageType) {
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }

    /**
     * With no title or option type given, JOptionPane shows yes, no and cancel buttons and returns
     * the code of the chosen one.
     */
    public static int showConfirmDialog(Component parent, Object message) {
        return JOptionPane.showConfirmDialog(parent, message);
    }

    /**
     * Closing the dialog without choosing returns CLOSED_OPTION.
     */
    public static int showConfirmDialog(Component parent, Object message,
        String title, int optionType, int messageType) {
        return JOptionPane.showConfirmDialog(parent, message, title,
            optionType, messageType);
    }
}
