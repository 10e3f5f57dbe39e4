/*
 * Checks LogPanel, the styled text pane that renders log lines: text per level, the hiding of
 * lower levels, the raw writer, the styles, reset and caret placement. The first test reads
 * results after Gui.drain. The second runs everything inside invokeAndWait and calls runQueue
 * itself, so it controls exactly when queued lines reach the document.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belridex.ide.IdeConstants;

import java.awt.Color;
import java.io.Writer;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.openjpa.lib.log.Log;
import org.junit.Test;

/**
 * Tests LogPanel: styled lines per level, verbosity, writer, reset and auto-scroll.
 */
public class LogPanelTest
{
    /**
     * Reads the whole document of the panel's text pane.
     */
    static String text(LogPanel panel) throws Exception
    {
        return panel.getTextPane().getDocument().getText(0,
            panel.getTextPane().getDocument().getLength());
    }

    @Test(timeout = 20000)
    public void testLogsStyledLinesByLevel() throws Exception
    {
        LogPanel panel = new LogPanel();
        panel.trace("t1");
        panel.info("i1");
        panel.fatal("f1", new IllegalStateException("boom"));
        // From here on INFO is below the level, so "hidden" must not appear.
        panel.setVerbosity(Log.WARN);
        panel.info("hidden");
        panel.warn("w1");
        // Text from the writer gets no "LEVEL : " prefix; flush ends it with LINE_SEP, as the
        // endsWith check expects.
        Writer writer = panel.getWriter(Log.ERROR);
        writer.write("e1");
        writer.flush();
        Gui.drain();

        String text = text(panel);
        String nl = IdeConstants.LINE_SEP;
        // A throwable's toString line follows its message on the next line.
        assertTrue(text, text.startsWith("TRACE : t1" + nl + "INFO : i1" + nl
            + "FATAL : f1" + nl + IllegalStateException.class.getName() + ": boom"));
        assertTrue(text, text.endsWith(nl + "WARN : w1" + nl + "e1" + nl));
        assertFalse(text, text.contains("hidden"));

        StyledDocument doc = (StyledDocument) panel.getTextPane().getDocument();
        AttributeSet trace = doc.getCharacterElement(text.indexOf("t1")).getAttributes();
        AttributeSet fatal = doc.getCharacterElement(text.indexOf("f1")).getAttributes();
        AttributeSet stack = doc.getCharacterElement(text.indexOf("boom")).getAttributes();
        AttributeSet error = doc.getCharacterElement(text.indexOf("e1")).getAttributes();
        // Trace is gray monospace and not bold, fatal and its stack are bold red, and error is
        // plain red at size 11.
        assertEquals(new Color(0x808080), StyleConstants.getForeground(trace));
        assertEquals("Monospaced", StyleConstants.getFontFamily(trace));
        assertFalse(StyleConstants.isBold(trace));
        assertEquals(new Color(0xC00000), StyleConstants.getForeground(fatal));
        assertTrue(StyleConstants.isBold(fatal));
        assertTrue(StyleConstants.isBold(stack));
        assertEquals(new Color(0xC00000), StyleConstants.getForeground(error));
        assertFalse(StyleConstants.isBold(error));
        assertEquals(11, StyleConstants.getFontSize(error));

        panel.reset();
        Gui.drain();
        assertEquals("", text(panel));
    }

    /**
     * reset drops what is still queued; without auto-scroll the caret stays put.
     */
    @Test(timeout = 20000)
    public void testResetDropsQueuedAndAutoScrollOff() throws Exception
    {
        final LogPanel panel = new LogPanel();
        final int[] caret = new int[2];
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // "queued" is added before reset and must be dropped without being run.
                panel.info("queued");
                panel.reset();
                panel.info("on");
                panel.runQueue();
                // With auto-scroll on, the caret moves to the end after the "on" line, which is
                // where the "off" line starts later, as the assertion below checks.
                caret[0] = panel.getTextPane().getCaretPosition();
                panel.getTextPane().setCaretPosition(0);
                // Once auto-scroll is off, new lines leave the caret where it was set, at 0.
                panel.setAutoScroll(false);
                panel.info("off");
                panel.runQueue();
                caret[1] = panel.getTextPane().getCaretPosition();
            }
        });
        String text = text(panel);
        assertFalse(text, text.contains("queued"));
        assertEquals(text.indexOf("INFO : off"), caret[0]);
        assertEquals(0, caret[1]);
    }
}
