/*
 * Drives a TypeAheadListener on a JTextField on the event thread, with the sorted candidates aa,
 * abc and b. Typing "ab" with the caret at the end completes to "abc", with the added "c"
 * selected. Text that no candidate starts with is left alone, and so is text with the caret placed
 * inside it.
 */
package com.belridex.ide.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TypeAheadListenerTest
{
    private final JTextField _field = new JTextField();

    /**
     * Text and caret are set in one event-thread task, then two empty tasks are awaited so that
     * work the listener queued, and any work that work queued in turn, has finished before the
     * assertions.
     */
    private void type(final String text, final int caret)
        throws Exception
    {
        final SortedSet candidates = Collections.synchronizedSortedSet(
            new TreeSet(Arrays.asList(new String[]{ "aa", "abc", "b" })));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                _field.getDocument().addDocumentListener(new TypeAheadListener(_field,
                    new TypeAheadListener.TypeAheadProvider() {
                        public SortedSet getCandidates(TypeAheadListener listener) {
                            return candidates;
                        }
                    }));
                _field.setText(text);
                // A caret of -1 leaves the caret where setText put it, at the end.
                if (caret >= 0)
                    _field.setCaretPosition(caret);
            }
        });
        Runnable drain = new Runnable() {
            public void run() { }
        };
        SwingUtilities.invokeAndWait(drain);
        SwingUtilities.invokeAndWait(drain);
    }

    @Test(timeout = 10000)
    public void completesFromTheFirstMatchingCandidate()
        throws Exception
    {
        type("ab", -1);
        assertEquals("abc", _field.getText());
        assertEquals("c", _field.getSelectedText());
    }

    @Test(timeout = 10000)
    public void noCompletionWithoutAPrefixMatchOrWithTheCaretInside()
        throws Exception
    {
        type("ac", -1);
        assertEquals("ac", _field.getText());
        // The caret moves to 1 in the same task as setText, before any queued completion runs, so
        // completion sees the caret inside the text.
        type("ab", 1);
        assertEquals("ab", _field.getText());
    }
}
