/*
 * Tests SyntaxCompletor against a CountingLexer. The lexer's items field sets the completions
 * offered, and its replace flag decides whether an item replaces the token before the caret or is
 * inserted at the caret. The tests cover the TAB binding that installCompletor sets up, direct
 * complete() calls with one item or none, and the popup menu that appears for several items, whose
 * entries insert their text when clicked.
 */
package com.belridex.ide.util.syntax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belridex.ide.ui.Gui;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SyntaxCompletorTest
{
    @Test(timeout = 10000)
    public void testTabCompletesTheTokenBeforeTheCaret()
        throws Exception
    {
        CountingLexer lexer = new CountingLexer();
        lexer.items = Collections.singleton("name");
        lexer.replace = true;
        JTextField comp = new JTextField("select na");
        SyntaxCompletor.installCompletor(lexer, comp);
        // installCompletor binds TAB to the action name "Complete"; the test then runs that action
        // from the action map with a null event.
        Object key = comp.getInputMap().get(KeyStroke.getKeyStroke("TAB"));
        assertEquals("Complete", key);
        // Caret 9 is the end of "select na", so the token before it is "na"; with replace set,
        // "name" takes its place.
        comp.setCaretPosition(9);
        comp.getActionMap().get(key).actionPerformed(null);
        assertEquals("select name", comp.getText());
    }

    /**
     * A non-replaceable item goes after the token; with the caret at 0 there is no token and it
     * goes first; no completions leave the text alone.
     */
    @Test(timeout = 10000)
    public void testInsertAfterTokenAtStartOrNothing()
        throws Exception
    {
        CountingLexer lexer = new CountingLexer();
        lexer.items = Collections.singleton("me");
        JTextField comp = new JTextField("select na x");
        SyntaxCompletor completor = new SyntaxCompletor(lexer, comp);
        // Caret 9 sits after "na" and before " x"; replace is false, so "me" is inserted at the
        // caret, giving "select name x".
        comp.setCaretPosition(9);
        completor.complete();
        assertEquals("select name x", comp.getText());
        comp.setCaretPosition(0);
        completor.complete();
        assertEquals("meselect name x", comp.getText());
        // A null items set must leave the text as it was.
        lexer.items = null;
        completor.complete();
        assertEquals("meselect name x", comp.getText());
    }

    @Test(timeout = 20000)
    public void testSeveralItemsShowAPopup()
        throws Exception
    {
        final CountingLexer lexer = new CountingLexer();
        // The TreeSet puts "a" before "b", so the popup's second entry is "b", the one clicked
        // below.
        lexer.items = new TreeSet(Arrays.asList(new String[] { "a", "b" }));
        final JFrame frame = new JFrame();
        final JTextField comp = new JTextField("x");
        final JPopupMenu[] popup = new JPopupMenu[1];
        // The frame is shown and complete() runs on the event thread, so the popup can be found in
        // the layered pane before invokeAndWait returns; the array carries it out of the anonymous
        // class.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                frame.getContentPane().add(comp);
                frame.setSize(300, 200);
                frame.setVisible(true);
                comp.setCaretPosition(1);
                try
                {
                    new SyntaxCompletor(lexer, comp).complete();
                }
                catch (Exception e)
                {
                    // complete() declares a checked exception that run() cannot throw, so it is
                    // wrapped.
                    throw new RuntimeException(e);
                }
                popup[0] = Gui.findPopup(frame.getLayeredPane());
            }
        });
        try
        {
            assertNotNull(popup[0]);
            assertEquals(2, popup[0].getComponentCount());
            assertEquals("x", comp.getText());
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    ((JMenuItem) popup[0].getComponent(1)).doClick();
                }
            });
            // Clicking "b" with the caret after "x" appends it without replacing "x", because
            // replace is false.
            assertEquals("xb", comp.getText());
        }
        finally
        {
            frame.dispose();
        }
    }
}
