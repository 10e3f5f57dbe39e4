/*
 * Completes typed text in a text component from a sorted set of candidates supplied by a provider.
 * Each insertion schedules a completion pass on the event thread, which appends the rest of the
 * first matching candidate and selects the added part so further typing replaces it. Removals and
 * attribute changes are ignored.
 */
package com.belridex.ide.util;

import java.util.SortedSet;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * A document listener for a text component that implements immediate
 * text entry type ahead.
 */
public class TypeAheadListener
    implements DocumentListener, Runnable
{
    private final JTextComponent component;
    private final TypeAheadProvider provider;

    public TypeAheadListener (JTextComponent component, TypeAheadProvider provider) {
        this.component = component;
        this.provider = provider;
    }
    
    public JTextComponent getComponent () {
        return component;
    }
    
    public TypeAheadProvider getTypeAheadProvider () {
        return provider;
    }

    public void removeUpdate (DocumentEvent event) {
    }

    public void changedUpdate (DocumentEvent event) {
    }

    /**
     * Deferred with invokeLater because a Swing document may not be changed from inside its own
     * change notification, and the completion inserts into it.
     */
    public void insertUpdate (DocumentEvent event) {
        SwingUtilities.invokeLater (this);
    }

    public synchronized void run () {
        String text = component.getText();
        int pos = component.getCaretPosition();
        if (text == null || text.length() == 0)
        {
            return;
        }
        // Completes only when the caret sits at the end of the text.
        if (pos != text.length())
        {
            return;
        }
        SortedSet candidates = getTypeAheadProvider ().getCandidates (this);
        String first = null;
        synchronized (candidates) {
            // tailSet holds candidates not less than the text, so the first one is the smallest
            // possible match: with text "ab" and candidates aa, abc, abd it is "abc". A first
            // entry that does not start with the text ends the pass.
            candidates = candidates.tailSet (text);
            if (candidates.size () == 0) return;
            first = (String)candidates.first ();
        }
        if (first == null || !first.startsWith(text))
        {
            return;
        }
        if (text.equals(first))
        {
            return;
        }
        else
        {
            try
            {
                // Inserting "c" after "ab" fires insertUpdate again; that later pass stops because
                // the caret is off the end or the text now equals the first candidate. The
                // selection then runs from the old caret, 2, to 3.
                component.getDocument().insertString(
                    text.length(), first.substring(text.length()), null);
                if (pos != component.getCaretPosition())
                {
                    component.setCaretPosition(pos);
                }
                component.setSelectionStart(pos);
                component.setSelectionEnd(first.length());
            }
            catch (BadLocationException ble)
            {
                ble.printStackTrace();
            }
        }
    }
    
    public interface TypeAheadProvider {
        SortedSet getCandidates (TypeAheadListener listener);
    }
}
