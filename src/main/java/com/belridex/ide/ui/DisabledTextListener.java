/*
 * Gives a text component the look and feel's inactive background while it is disabled and restores
 * the saved colour when it is enabled again. install registers the listener for "enabled" changes
 * and applies the disabled look at once if the component starts disabled.
 */
package com.belridex.ide.ui;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Gives a text component the inactive background while it is disabled and
 * puts its own background back when it is enabled again.
 */
public class DisabledTextListener
    implements PropertyChangeListener
{
    private final JTextComponent _text;
    private Color _background = null;

    private DisabledTextListener(JTextComponent text) {
        _text = text;
    }

    public static void install(JTextComponent text) {
        DisabledTextListener listener = new DisabledTextListener(text);
        text.addPropertyChangeListener("enabled", listener);
        if (!text.isEnabled())
            listener.update();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        update();
    }

    private void update() {
        if (!_text.isEnabled()) {
            // Saves the component's own colour only once, so a second disabled event cannot save
            // the inactive colour as the original.
            if (_background == null)
                _background = _text.getBackground();
            Color inactive = UIManager.getColor("TextField.inactiveBackground");
            if (inactive != null)
                _text.setBackground(inactive);
        } else if (_background != null) {
            _text.setBackground(_background);
            _background = null;
        }
    }
}
