/*
 * Shows one or more throwables in a panel: a wrapped error message beside the error icon at the
 * top, a collapsible details tile holding the stack trace of the current throwable, and a continue
 * button, plus an optional quit button, at the bottom. The constructor drops duplicate throwables,
 * builds the layout and calls refresh, which prints the throwable at _index into the log text
 * area. Previous and next buttons exist only for two or more throwables; they move _index and
 * refresh again. The static show methods wrap the panel in a modal dialog, print every stack trace
 * to standard error, size the window through resetSize and block until the dialog closes.
 */
package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XButton;
import com.belridex.ide.ui.swing.XDialog;
import com.belridex.ide.ui.swing.XLabel;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XScrollPane;
import com.belridex.ide.ui.swing.XTextArea;
import com.belridex.ide.util.IdeUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.openjpa.lib.util.Localizer;

/**
 * Panel for showing errors
 */
public class ExceptionPanel
    extends XPanel
    implements ActionListener
{
    private static final Localizer _loc = Localizer.forPackage
        (ExceptionPanel.class);

    /**
     * Foreground color for the message text, read from the localized resources under the given
     * key.
     */
    private static final Color ERROR =
        IdeUtils.getColor(_loc, "exception-dialog-error");

    /**
     * Throwables after duplicate removal; never null, since a null argument becomes an empty array
     * before compaction.
     */
    private final Throwable[] _errors;
    private final JTextArea _log;
    private final JPanel _details;
    /**
     * Null together with _prev when fewer than two throwables remain after compaction; refresh and
     * actionPerformed test for that null.
     */
    private final JButton _next;
    private final JButton _prev;
    private final CollapsibleTile _tile;
    /**
     * Position in _errors of the throwable shown in the log; actionPerformed keeps it between 0
     * and _errors.length - 1.
     */
    private int _index = 0;

    /**
     * Uses the throwable's own message as the panel text and shows it as the only error.
     */
    public ExceptionPanel(Throwable t) {
        this(t.getMessage(), new Throwable[]{t});
    }

    public ExceptionPanel(String msg, Throwable[] errors) {
    	this(msg, false, errors);
    }
    
    public ExceptionPanel(String msg, boolean enableQuit, Throwable[] errors) {
        _errors = compactErrors(errors == null ? new Throwable[0] : errors);
        setLayout(new BorderLayout());

        JPanel messageArea = new XPanel(new BorderLayout());
        JLabel label = new XLabel(UIManager.getIcon("OptionPane.errorIcon"));
        label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        messageArea.add(label, BorderLayout.WEST);
        messageArea.setOpaque(false);

        // Word-wrapped, read-only message; horizontal scrolling is disabled below, so long
        // messages wrap and scroll vertically inside the fixed 400 by 100 area.
        JTextArea area = new XTextArea(msg);
        area.setLineWrap(true);
        area.setEditable(false);
        area.setWrapStyleWord(true);
        Font messageFont = UIManager.getFont("OptionPane.messageFont");
        if (messageFont != null)
            area.setFont(messageFont);
        area.setForeground(ERROR);
        // Matching the panel background makes the text area read like a label rather than an
        // input.
        area.setBackground(getBackground());
        JScrollPane scroll = new XScrollPane(area, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        scroll.setOpaque(false);
        forceSize(scroll, 400, 100);
        messageArea.add(scroll, BorderLayout.CENTER);
        add(messageArea, BorderLayout.NORTH);

        _details = new XPanel(new BorderLayout());
        _tile = new CollapsibleTile(_loc.get("exception-showdetails")
            .getMessage(), _details, true);
        // Each action the tile fires resizes the enclosing window and sets the show or hide
        // details title to match its collapsed state.
        _tile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resetSize();
            }
        });

        // No wrapping, so each stack frame stays on one line and long lines scroll horizontally
        // instead.
        _log = new XTextArea();
        _log.setLineWrap(false);
        _log.setEditable(false);
        _log.setWrapStyleWord(false);
        _log.setBackground(getBackground());
        Font font = UIManager.getFont("List.font");
        if (font != null)
            _log.setFont(font);
        JScrollPane logScroll = new XScrollPane(_log, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        _details.add(logScroll, BorderLayout.CENTER);

        // add browser buttons if we have more than one throwable
        if (_errors.length > 1) {
            JPanel buttons = new XPanel(new BorderLayout());
            _prev = new XButton(_loc.get("exception-dialog-previous")
                .getMessage());
            _prev.setMnemonic('P');
            _prev.addActionListener(this);
            buttons.add(_prev, BorderLayout.WEST);
            _next = new XButton(_loc.get("exception-dialog-next")
                .getMessage());
            _next.setMnemonic('N');
            _next.addActionListener(this);
            buttons.add(_next, BorderLayout.EAST);
            _details.add(buttons, BorderLayout.SOUTH);
        } else {
            // Final fields must be assigned on every path; null here marks single-error mode for
            // refresh and actionPerformed.
            _prev = null;
            _next = null;
        }

        _index = 0;
        add(_tile, BorderLayout.CENTER);
        JPanel okCancel = new XPanel();
        if (enableQuit) {
        	final JButton quit = new XButton (_loc.get("exception-dialog-quit")
        			.getMessage());
        	quit.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			// Ends the whole JVM with exit status 123, not just the dialog.
        			System.exit(123);
        		}
        	});
        	okCancel.add(quit);
        }
        final JButton cont = new XButton(_loc.get("exception-dialog-continue")
            .getMessage());
        // Disposes the nearest enclosing JDialog, so the panel must sit inside a JDialog, as
        // showOptionDialog arranges.
        cont.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((JDialog) SwingUtilities.getAncestorOfClass(
                    JDialog.class, ExceptionPanel.this)).dispose();
            }
        });
        okCancel.add(cont);
        // Once the panel joins a window hierarchy, the continue button takes focus and becomes the
        // root pane's default button, so pressing Enter dismisses the dialog.
        addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                cont.setSelected(true);
                cont.requestFocus();
                cont.requestDefaultFocus();
                JRootPane root = SwingUtilities.getRootPane(cont);
                if (root != null)
                	root.setDefaultButton(cont);
            }
            public void ancestorMoved(AncestorEvent event) {
            }
            public void ancestorRemoved(AncestorEvent event) {
            }
        });
        add(okCancel, BorderLayout.SOUTH);
        // Fills the log with the first throwable and sets the initial enabled state of the browse
        // buttons.
        refresh();
    }

    /**
     * Compact the given array of {@link Throwable}s by removing duplicates.
     */
    private Throwable[] compactErrors(Throwable[] errors) {
        if (errors == null)
            return errors;
        if (errors.length <= 1)
            return errors;

        // Keeps the order of first occurrence; List.contains uses equals, which Throwable inherits
        // from Object, so only the same instance counts as a duplicate. Example: a, b, a becomes
        // a, b.
        List errorList = new ArrayList();
        for (int i = 0; i < errors.length; i++) {
            if (!errorList.contains(errors[i]))
                errorList.add(errors[i]);
        }

        return (Throwable[]) errorList.toArray(new Throwable[errorList.size()]);
    }

    /**
     * Reset the size of the window based on the collapsedness of the details.
     */
    private void resetSize() {
        if (_tile == null)
            return;
        // Null until the panel has been added to a window, so calls before display do nothing.
        Window window = SwingUtilities.getWindowAncestor(_tile);
        if (window == null)
            return;
        // Collapsed details get a 500 by 170 window and expanded ones 500 by 300; the title then
        // offers the opposite action.
        if (_tile.isCollapsed()) {
            forceSize(window, 500, 170);
            _tile.setTitle(_loc.get("exception-showdetails").getMessage());
        } else {
            forceSize(window, 500, 300);
            _tile.setTitle(_loc.get("exception-hidedetails").getMessage());
        }
        window.pack();
        window.repaint();
    }

    /**
     * Forces this component to be constrained to the given size.
     */
    private static void forceSize(JComponent c, int width, int height) {
        Dimension size = new Dimension(width, height);
        c.setMaximumSize(size);
        c.setMinimumSize(size);
        c.setPreferredSize(size);
        c.setSize(size);
        c.repaint();
    }
    /**
     * For a JDialog the size is forced on its content pane, and pack then makes the window fit
     * that pane; other windows are only packed and repainted.
     */
    private static void forceSize(Window c, int width, int height) {
        if (c instanceof JDialog)
            forceSize((JComponent) ((JDialog) c).getContentPane(),
                width, height);
        if (c != null) {
            c.pack();
            c.repaint();
        }
    }

    /**
     * Refresh displayed error message.
     */
    private void refresh() {
        // An empty error list leaves the log blank and the buttons untouched.
        if (_errors.length == 0)
            return;
        Throwable t = _errors[_index];
        StringWriter error = new StringWriter();
        t.printStackTrace(new PrintWriter(error, true));
        StringBuffer message = new StringBuffer(error.toString());
        // Replaces each tab with two spaces in place; after the insert, index sits on the first
        // space and the loop moves on to the second, so nothing is rescanned. Example: a tab
        // followed by at Foo.bar becomes two spaces followed by at Foo.bar.
        for( int index = 0; index < message.length(); index++ ) {
          if( message.charAt( index ) == '\t' ) {
            message.delete( index, index + 1 );
            message.insert( index, "  " );
          }
        }
        _log.setText(message.toString());
        // Scrolls back to the top of the trace, where the exception message is.
        _log.setCaretPosition(0);

        // With three errors, index 0 disables previous only, index 2 disables next only, and index
        // 1 enables both.
        if (_prev != null)
            _prev.setEnabled(_index > 0);
        if (_next != null)
            _next.setEnabled(_index < _errors.length - 1);
    }

    /**
     * Only _prev and _next register this listener, so any source other than _next counts as
     * previous; the bounds checks stop at either end without refreshing.
     */
    public void actionPerformed(ActionEvent ae) {
        if (_next != null && ae.getSource().equals(_next)) {
            if (_index >= _errors.length - 1)
                return;
            _index++;
        } else {
            if (_index <= 0)
                return;
            _index--;
        }
        refresh();
    }

    public static void showErrorDialog(Component parent, String msg,
        Throwable t) {
        // Converts the single throwable into the array form through IdeUtils.parseThrowable.
        showErrorDialog(parent, msg, IdeUtils.parseThrowable(t));
    }

    public static void showErrorDialog(Component parent, String msg,
        Throwable[] errors) {
        ExceptionPanel panel = new ExceptionPanel(msg, errors);
        // The message doubles as the dialog title.
        showMessageDialog(parent, panel, msg, JOptionPane.ERROR_MESSAGE);
    }

    public static void showErrorDialog(Component parent, String title, String msg,
            Throwable[] errors) {
            ExceptionPanel panel = new ExceptionPanel(msg, errors);
            showMessageDialog(parent, panel, title, JOptionPane.ERROR_MESSAGE);
        }

    /**
     * Builds a plain dialog with no icon, custom options or initial value.
     */
    private static void showMessageDialog(Component parent, ExceptionPanel
        panel, String title, int type) {
        showOptionDialog(parent, panel, title, JOptionPane.DEFAULT_OPTION,
            type, null, null, null);
    }

    public static void showThrowables(Component parent,
        int messageType, String message,
        String title, Throwable[] errors) {
        ExceptionPanel panel = new ExceptionPanel(message, errors);
        showMessageDialog(parent, panel, title, messageType);
    }

    public static void showOptionDialog(Component parentComponent,
        ExceptionPanel panel, String title, int optionType, int messageType,
        Icon icon, Object[] options, Object initialValue) {
        Frame frame = null;
        // Only a Frame becomes the dialog owner; any other parent window leaves the owner null,
        // though the parent is still used for centering.
        if (parentComponent != null) {
            Window window = SwingUtilities.getWindowAncestor(parentComponent);
            if (window instanceof Frame)
                frame = (Frame) window;
        }
        // Modal, so show below blocks until the continue button or the window close disposes it.
        JDialog dialog = new XDialog (frame, title, true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Container content = dialog.getContentPane();
        content.add(panel);
        dialog.pack();

        // also print the stack traces to System.err
        for( int i = 0; panel._errors != null && i < panel._errors.length;
             i++ ) {
          panel._errors[i].printStackTrace();
        }
        // Must follow adding the panel and pack, because resetSize looks up the panel's window and
        // returns early without one.
        panel.resetSize();

        IdeUtils.center(dialog, parentComponent);
        dialog.show();
        // Releases the dialog's native resources once show returns.
        dialog.dispose();
    }

    /**
     * Demonstration entry: three exceptions with different stack depths exercise the previous and
     * next browsing.
     */
    public static void main(String[] args) {
        showThrowables(null, JOptionPane.ERROR_MESSAGE,
            "This is a test error", "This is a test title",
            new Throwable[]{
            exception("Some Exception", 60),
            exception("Some Other Exception", 100),
            exception("Some Third Exception", 200)
            });
    }

    /**
     * Recurses until num drops below zero, so the created exception's stack trace holds num + 2
     * frames of this method; with num 60 that is 62.
     */
    private static Exception exception(String name, int num) {
        if (num < 0)
            return new Exception(name);
        num--;
        return exception(name, num);
    }
}
