/*
 * Checks that a SyntaxDocument recolours its own text using a CountingLexer. Each edit is made on
 * the event thread and followed by Gui.drain. The test then compares the foreground at chosen
 * offsets with the colour for a syntax tag, using color and fg from SyntaxColorerTest. The lexer's
 * resets counter shows whether a colouring pass ran.
 */
package com.belridex.ide.util.syntax;

import static com.belridex.ide.util.syntax.SyntaxColorerTest.color;
import static com.belridex.ide.util.syntax.SyntaxColorerTest.fg;
import static org.junit.Assert.assertEquals;

import com.belridex.ide.ui.Gui;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;

import org.junit.Test;

public class SyntaxDocumentTest
{
    /**
     * setText, inserts and removes recolour the document; attribute changes alone, such as the
     * colouring itself, start no new pass.
     */
    @Test(timeout = 20000)
    public void testColorsItselfWhenEdited()
        throws Exception
    {
        final CountingLexer lexer = new CountingLexer();
        final SyntaxDocument doc = new SyntaxDocument(lexer);
        final JTextPane pane = new JTextPane(doc);
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                pane.setText("select 'x'");
                pane.setCaretPosition(0);
            }
        });
        Gui.drain();
        // In "select 'x'", offset 0 lies in the reserved word and offset 8 inside the quoted
        // literal.
        assertEquals(color("reservedWord"), fg(doc, 0));
        assertEquals(color("literal"), fg(doc, 8));

        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // With the caret at 0, "1 " is inserted before "select", so offset 0 now holds the
                // literal 1.
                pane.replaceSelection("1 ");
            }
        });
        Gui.drain();
        assertEquals(color("literal"), fg(doc, 0));
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Removing 3 characters at offset 2 leaves "1 ect 'x'", so offset 2 starts the
                    // identifier "ect".
                    doc.remove(2, 3);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        });
        Gui.drain();
        assertEquals(color("identifier"), fg(doc, 2));

        // The counter is read before an attribute-only change; an equal value afterwards means no
        // pass started.
        int resets = lexer.resets;
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                doc.setCharacterAttributes(0, 1, new SimpleAttributeSet(), true);
            }
        });
        Gui.drain();
        assertEquals(resets, lexer.resets);
    }
}
