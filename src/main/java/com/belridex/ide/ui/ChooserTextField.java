/*
 * An abstract text field that comes with a "..." button whose behaviour is the action a subclass
 * supplies through getSelectAction. SelectPanel places the field in the center and a button on the
 * east, and enabled state flows from the panel to the field and from the field to its button
 * through property change listeners.
 */
package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XButton;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;

public abstract class ChooserTextField
    extends XTextField
{
    public ChooserTextField(String text, int columns)
    {
        super (text, columns);
    }

    public JButton getSelectButton() {
        // Each call builds a new button and adds another listener to this field, so every button
        // created this way keeps tracking the field's enabled state.
        final XButton button = new XButton(getSelectAction());
        button.setPreferredSize(new Dimension(30, 15));
        button.setText("...");

        addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // Keeps the button's enabled state in step with the field, so disabling the
                    // field also disables its chooser button.
                    if ("enabled".equals(evt.getPropertyName())) {
                        button.setEnabled(isEnabled());
                    }
                }
            });

        return button;
    }

    public abstract Action getSelectAction();

    public SelectPanel getSelectPanel() {
        return new SelectPanel();
    }

    public class SelectPanel extends XPanel
    {
        public SelectPanel() {
            super(new BorderLayout());
            // Swing lets a component have only one parent, so creating a second panel moves this
            // field out of the first one.
            add(ChooserTextField.this, BorderLayout.CENTER);
            add(getSelectButton(), BorderLayout.EAST);

            addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        if ("enabled".equals(evt.getPropertyName())) {
                            // Completes the chain: disabling the panel disables the field, and the
                            // field's own listener then disables the button.
                            ChooserTextField.this.setEnabled(SelectPanel.this.isEnabled());
                        }
                    }
                });
                    
        }

        public ChooserTextField getTextField() {
            return ChooserTextField.this;
        }
    }
}
