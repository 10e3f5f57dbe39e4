/*
 * Shows log messages as styled text in a read-only text pane inside a scrolling panel, acting as
 * an OpenJPA log. Callers on any thread add text through appendString, log or a writer from
 * getWriter. Each add queues the text and schedules run on the Swing event thread, which drains
 * the shared queue into the document in order. A message's level picks a named style made in
 * initStyles. reset clears both the shown text and any pending messages.
 */
package com.belridex.ide.ui;

import com.belridex.ide.IdeConstants;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XScrollPane;
import com.belridex.ide.ui.swing.XTextPane;
import com.belridex.ide.util.IdeUtils;
import com.belridex.ide.util.Resetable;

import java.awt.GridLayout;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

import org.apache.openjpa.lib.log.AbstractLog;
import org.apache.openjpa.lib.log.Log;
import org.apache.openjpa.lib.log.LogFactoryImpl;
import org.apache.openjpa.lib.util.Localizer;

/**
 * Implements a logging panel that displays logs.
 */
public class LogPanel
    extends AbstractLog
    implements Resetable, Runnable
{
    private static final Localizer _loc = Localizer.forPackage(LogPanel.class);

    private final JPanel _panel;
    private final StyledDocument _doc;
    /**
     * Levels at or above this pass isEnabled; the default of TRACE lets every level through.
     */
    private short _verbosity = Log.TRACE;
    private boolean _autoScroll = true;
    final private JTextPane _pane;
    /**
     * Shared between caller threads, which add to it, and the Swing thread, which drains it, hence
     * the synchronized wrapper.
     */
    final private List _queue = Collections.synchronizedList(new ArrayList());

    public LogPanel() {
        _panel = new XPanel(new GridLayout(1, 1));
        _pane = new XTextPane();
        _pane.setEditable(false);

        JScrollPane scroll = new XScrollPane(_pane, 
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        _panel.add(scroll);
        _doc = (StyledDocument)_pane.getDocument();
        // Styles must exist before any message is drained, because runQueue looks each one up by
        // name and throws if it is absent.
        initStyles();
    }

    public JTextPane getTextPane() {
        return _pane;
    }

    public boolean getAutoScroll() {
        return _autoScroll;
    }

    public void setAutoScroll(boolean scroll) {
        _autoScroll = scroll;
    }

    public short getVerbosity() {
        return _verbosity;
    }

    public void setVerbosity(short level) {
        _verbosity = level;
    }

    private void initStyles() {
        Style baseStyle = _doc.addStyle("base", null);
        IdeUtils.setStyle(baseStyle, _loc, "logpanel-base-");

        // Each level's style inherits from base, with its properties read from localized keys
        // prefixed "logpanel-<key>-", for example "logpanel-warn-".
        for (short i = Log.TRACE; i <= Log.FATAL; i++) {
            // there is no log level between TRACE and INFO
            if (i > Log.TRACE && i < Log.INFO)
                continue;
            String key = getStyle(i);
            Style style = _doc.addStyle(key, baseStyle);
            IdeUtils.setStyle(style, _loc, "logpanel-" + key + "-");
        }
    }

    /**
     * @return the panel representing the log
     */
    public JComponent getComponent() {
        return _panel;
    }

    public Writer getWriter(short level) {
        return new DocWriter(level);
    }

    public void appendString(String str, short level) {
        _queue.add(new LogMessage(str, level));

        // invoke streamer in swing thread to avoid
        // long delays between threads
        SwingUtilities.invokeLater(this);
    }

    // run appendString() in Swing thread
    public synchronized void run() {
        runQueue();
    }

    public synchronized void runQueue() {
        // Holding the list's own lock for the whole loop keeps other threads from adding
        // mid-iteration, so messages reach the document in queue order.
        synchronized (_queue) {
            if (_queue.isEmpty())
                return;

            for (Iterator i = _queue.iterator(); i.hasNext();) {
                LogMessage message = (LogMessage) i.next();
                String str = message.text;
                short level = message.level;
                String styleKey = getStyle(level);
                Style style = _doc.getStyle(styleKey);
                if (style == null)
                    throw new IllegalArgumentException("no style:" + level);

                try {
                    synchronized (_doc) {
                        _doc.insertString(_doc.getLength(), str, style);
                        if (_autoScroll)
                            _pane.setCaretPosition(_doc.getLength());
                    }
                }
                catch (BadLocationException ble) {
                    throw new RuntimeException(ble.toString());
                }
                // A message leaves the queue only after it is inserted, so if an exception is
                // thrown, it and the ones after it stay queued.
                i.remove();
            }
        }
    }

    public void reset() {
        try {
            _doc.remove(0, _doc.getLength());
            // Dropping queued messages here means text appended just before reset but not yet
            // drained never appears.
            _queue.clear();
        }
        catch (BadLocationException ble) {
            // ignore;
        }
    }

    private String getStyle(short level) {
        switch (level) {
            case Log.TRACE:
                return "trace";
            case Log.INFO:
                return "info";
            case Log.WARN:
                return "warn";
            case Log.ERROR:
                return "error";
            case Log.FATAL:
                return "fatal";
            default:
                throw new IllegalArgumentException("style:" + level);
        }
    }

    public boolean isEnabled(short level) {
        // Loop order in initStyles runs TRACE to FATAL, so with verbosity WARN this enables WARN,
        // ERROR and FATAL and rejects TRACE and INFO.
        return level >= _verbosity;
    }

    public void log(short level, String msg, Throwable t) {
        // Each entry starts with the level name and a localized separator, e.g. "WARN <sep> ",
        // then the message and a line separator.
        appendString(LogFactoryImpl.getLevelName(level) + ' '
            + _loc.get("logpanel-sep") + ' ', level);
        if (msg != null)
        {
            appendString(msg, level);
            appendString(IdeConstants.LINE_SEP, level);
        }
        if (t != null) {
            PrintWriter writer = new PrintWriter(getWriter(level));
            // The stack trace goes through a DocWriter at the same level; its flush adds one more
            // line separator after the trace, and its close does nothing.
            t.printStackTrace(writer);
            writer.flush();
            writer.close();
        }
    }

    private class DocWriter
        extends Writer {

        private short _level;

        DocWriter(short level) {
            _level = level;
        }

        public void close() {
        }

        public void flush() {
            appendString(IdeConstants.LINE_SEP, _level);
        }

        public void write(char[] data, int off, int len)
            throws IOException {
            if (data == null)
                return;
            // Each write call becomes its own queued message at the writer's level, so a trace may
            // arrive as many small pieces.
            appendString(new String(data, off, len), _level);
        }
    }

    private static class LogMessage {

        public final String text;
        public final short level;

        public LogMessage(String text, short level) {
            this.text = text;
            this.level = level;
        }
    }
}
