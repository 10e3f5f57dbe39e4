/*
 * Shows log records in a Swing table and also acts as an OpenJPA LogFactory whose logs feed that
 * table. Each log from getLog wraps a record in a LogMessage and puts it on the model's
 * synchronized queue, from whatever thread is logging. A task queued with
 * SwingUtilities.invokeLater then drains the queue on the event thread into the row list. That
 * task also trims the oldest rows beyond a cap and keeps the view at the bottom if it was there.
 * One shared renderer tints each row by a hash of its category and shows a level icon built lazily
 * from the look-and-feel option-pane icons; double-clicking a row opens its message or exception
 * in a dialog.
 */
package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XScrollPane;
import com.belridex.ide.ui.swing.XSlider;
import com.belridex.ide.ui.swing.XTable;
import com.belridex.ide.util.Dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.BufferUtils;
import org.apache.commons.collections.UnboundedFifoBuffer;
import org.apache.openjpa.lib.log.AbstractLog;
import org.apache.openjpa.lib.log.Log;
import org.apache.openjpa.lib.log.LogFactory;

import serp.util.Strings;

/**
 * A table for displaying log records.
 */
public class LogTable
    extends XTable
    implements LogFactory
{
    /**
     * Single renderer instance returned for every cell; each render call resets the font,
     * background and icon it changes, so no state carries between cells.
     */
    private final LogTableRenderer cellRenderer = new LogTableRenderer();

    /**
     * Indices into icons for each log level; getIcon picks one of these and fills the array by
     * position, so they must stay within its six slots (0 to FATAL_ICON).
     */
    private short TRACE_ICON = 0,
        INFO_ICON = 2,
        WARN_ICON = 3,
        ERROR_ICON = 4,
        FATAL_ICON = 5;
    /**
     * Cache of scaled level icons, empty until getIcon first runs and replaced by updateUI so a
     * new look and feel's icons are picked up.
     */
    private Icon[] icons = new Icon[FATAL_ICON + 1];

    /**
     * Palette of 42 colors; getColor picks one by category hash so every row of one category
     * shares a background.
     */
    private static final Color[] PASTELS = new Color[]
    {
        new Color (16775920), new Color (16774638), new Color (15656414),
        new Color (16777200), new Color (16445670), new Color (15658720),
        new Color (16777184), new Color (15658705), new Color (13487540),
        new Color (16775885), new Color (15657407), new Color (13486501),
        new Color (16774799), new Color (15656581), new Color (13485683),
        new Color (16772235), new Color (15654018), new Color (13483632),
        new Color (16775388), new Color (15657165), new Color (13486257),
        new Color (16643558), new Color (16773083), new Color (15654860),
        new Color (16444375), new Color (16773077), new Color (16772045),
        new Color (16770273), new Color (15652306), new Color (13481909),
        new Color (16773365), new Color (15655141), new Color (13484485),
        new Color (16769535), new Color (15651566), new Color (13481421),
        new Color (15794160), new Color (14741216), new Color (12701121),
        new Color (15794175), new Color (15792383), new Color (15132410)
    };

    /**
     * The explicit updateUI applies this table's styling and icon reset; the listener opens the
     * selected row on a double click.
     */
    public LogTable()
    {
        updateUI();
        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                    displaySelectedLogMessage();
            }
        });
    }

    /**
     * Displays the current selected log message in a dialog.
     */
    public void displaySelectedLogMessage()
    {
        // getSelectedRow is -1 when nothing is selected, so the guard skips the dialog then.
        int row = getSelectedRow();
        if (row >= 0)
        {
            LogMessage msg = getLogTableModel().getMessage(row);
            if (msg != null)
            {
                // Messages carrying a throwable go to the exception dialog; the rest map TRACE and
                // INFO to an information dialog, WARN to a warning, ERROR and FATAL to an error,
                // and any other level to information.
                if (msg.error != null)
                    ExceptionPanel.showErrorDialog(this, msg.message, msg.error);
                else
                {
                    Dialogs.showMessageDialog(null, msg.message, "",
                        (msg.level == Log.TRACE) ? JOptionPane.INFORMATION_MESSAGE :
                        (msg.level == Log.INFO) ?  JOptionPane.INFORMATION_MESSAGE :
                        (msg.level == Log.WARN) ?  JOptionPane.WARNING_MESSAGE :
                        (msg.level == Log.ERROR) ? JOptionPane.ERROR_MESSAGE :
                        (msg.level == Log.FATAL) ? JOptionPane.ERROR_MESSAGE :
                                                   JOptionPane.INFORMATION_MESSAGE );
                }
            }
        }
    }

    /**
     * Replaces whatever columns the superclass built with four fixed ones whose model indices
     * match LogTableModel's COL_ constants; the second argument is the preferred width, with the
     * message column by far the widest.
     */
    public void createDefaultColumnsFromModel()
    {
		TableColumnModel cm = getColumnModel();	// Remove any current columns		
		while (cm.getColumnCount() > 0)
			cm.removeColumn(cm.getColumn(0));
		addColumn(new TableColumn(LogTableModel.COL_ICON, 20));
		addColumn(new TableColumn(LogTableModel.COL_CATEGORY, 160));
		addColumn(new TableColumn(LogTableModel.COL_TIME, 120));
		addColumn(new TableColumn(LogTableModel.COL_MESSAGE, 1000));
    }

    public void updateUI()
    {
        super.updateUI();

        icons = new Icon[FATAL_ICON + 1];

        // No header is shown, so the columns carry no titles.
        setTableHeader(null);
        setShowHorizontalLines(false);
        setShowVerticalLines(false);
        setBackground(Color.white);
        setFont(new Font("SanSerif", Font.PLAIN, 11));
        setIntercellSpacing(new Dimension(0, 0));

    }

    /**
     * Renders an icon into an ARGB image of the icon's own size so it can be rescaled; a null
     * icon, as UIManager.getIcon returns for a missing key, yields a blank transparent 16x16
     * image.
     */
    private Image getImageFromIcon(Icon icon)
    {
        if (icon == null)
            return new BufferedImage(16, 16,
                    BufferedImage.TYPE_4BYTE_ABGR);

        BufferedImage image = 
            new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
                                    BufferedImage.TYPE_4BYTE_ABGR);

        final Graphics g = image.getGraphics();
        // The table is passed as the component argument paintIcon expects; the graphics is
        // disposed once painting is done.
        icon.paintIcon(this, g, 0, 0);
        g.dispose();

        return image;
    }

    /**
     * Every cell, whatever its column or value type, uses the same renderer.
     */
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        return cellRenderer;
    }

    public LogTableModel getLogTableModel()
    {
        return (LogTableModel) getModel();
    }

    /**
     * Returns true if the user has scrolled to the bottom of the table.
     */
    private boolean isScrolledToBottom()
    {
        // Example: with 50 rows the row checked is 48; if the viewport shows any part of row 48's
        // four cells the method returns true.
        Rectangle visible = getVisibleRect();
                            // The -2 is so that we can handle the case of the
                            // last item in the table being only partially
                            // hidden.  If part of it is hidden, it is not
                            // visible, but is still at the bottom of the table.
        int row = getModel().getRowCount() - 2;

                            // Intersection with any cell.  If any part of any
                            // cell in the last row is visible, then we're at
                            // the bottom.
        return visible.intersects(getCellRect(row, 0, true)) ||
               visible.intersects(getCellRect(row, 1, true)) ||
               visible.intersects(getCellRect(row, 2, true)) ||
               visible.intersects(getCellRect(row, 3, true));
    }

    /**
     * Scrolls to the bottom of the table using {@link #scrollRectToVisible}.
     */
    private void scrollToBottom()
    {
        // Scrolls so the last row, index rowCount - 1, comes into view.
        scrollRectToVisible(getCellRect(getModel().getRowCount() - 1, 0, true));
    }

    /**
     * Return a color based on the category of the log message.
     */
    public Color getColor(String categoryName)
    {
        // Null categories get plain white; otherwise the absolute hash modulo 42 picks the palette
        // slot, e.g. a hash of 100 gives 100 % 42 = 16.
        if (categoryName == null)
            return Color.white;

        return PASTELS[Math.abs(categoryName.hashCode()) % PASTELS.length];
    }

    protected TableModel createDefaultDataModel()
    {
        // Installed as the table's model, which is what lets getLogTableModel cast getModel.
        return new LogTableModel();
    }

    public Log getLog(String category)
    {
        // Each call returns a new log bound to the category; all of them feed this table's one
        // model, and no instance is cached.
        return new LogTableLog(category);
    }

    /**
     * Send log messages to the log table.
     */
    public class LogTableLog
        extends AbstractLog
    {
        private final String category;

        public LogTableLog(String category)
        {
            this.category = category;
        }

        /**
         * Every level is accepted, so log forwards every record.
         */
        public boolean isEnabled(short level)
        {
            return true;
        }

        /**
         * AbstractLog's level methods such as trace and error arrive here; this may run on any
         * thread, which is why it only queues the message.
         */
        public void log(short level, String msg, Throwable error)
        {
            if (isEnabled(level))
                getLogTableModel().addLogMessage(
                    new LogMessage(category, level, msg, error));
        }
    }

    /**
     * Renderer for the cells in the table.
     */
    public class LogTableRenderer
        extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean sel, boolean hasFocus, int row, int column)
        {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table,
                value, sel, hasFocus, row, column);

            // Selected rows keep the selection background; others are tinted by their category.
            if (!sel)
            {
                LogMessage msg = getLogTableModel().getMessage(row);
                label.setBackground(getColor(msg.category));
            }

            // Fonts are derived on each call because the one label is reused across columns; the
            // category column is bold, others plain.
            if (column == LogTableModel.COL_CATEGORY)
                label.setFont(LogTable.this.getFont().deriveFont(Font.BOLD));
            else
                label.setFont(LogTable.this.getFont().deriveFont(Font.PLAIN));

            // An icon value would otherwise appear as the toString text the superclass sets, so
            // the text is cleared; non-icon cells clear any icon left from an earlier cell.
            if (value instanceof Icon)
            {
                label.setText("");
                label.setIcon((Icon) value);
            }
            else
                label.setIcon(null);

            return label;
        }
    }

    public class LogTableModel
        extends AbstractTableModel
        implements Runnable
    {
		// Message queue used to transmit between the logger threads and
        // the swing threads without violating swing EDT processing.
        private final Buffer messageQueue = BufferUtils.synchronizedBuffer(new UnboundedFifoBuffer());

        /**
         * Rows in display order; guarded by its own lock, which runQueue and cleanMessages also
         * hold while they change it.
         */
        private final List messages = Collections.synchronizedList(new ArrayList());

        /**
         * Model column indices; createDefaultColumnsFromModel and getValueAt rely on these exact
         * values.
         */
        private static final int COL_ICON     = 0;
        private static final int COL_CATEGORY = 1;
        private static final int COL_TIME     = 2;
        private static final int COL_MESSAGE  = 3;

		// Maximum number of messages to store, we will delete older messages.
		private int maxMessageCount = 10000;

        public int getRowCount()
        {
            return messages.size();
        }

        public int getColumnCount()
        {
            return 4;
        }

		/**
		 * Callable from any logging thread: the synchronized buffer takes the message, and the
		 * model itself is scheduled on the event thread. Several calls may schedule several runs;
		 * the first drains everything and later ones find the queue empty.
		 */
		private void addLogMessage(LogMessage msg)
		{
			messageQueue.add(msg);
			SwingUtilities.invokeLater(this);
		}

        public void run()
        {
            runQueue();
        }

        /**
         * Continue to process queued Messages until the queue is
         * empty.
         */
        private void runQueue()
        {
            // Measured before any rows are added, since new rows push the old bottom out of view
            // and would make the check fail.
            boolean scrollToBottom = LogTable.this.isScrolledToBottom();

			synchronized (messages)
			{
				// Each message is added and announced one row at a time so the table stays in step
				// with the list.
				while (messageQueue.size() > 0)
				{
					LogMessage msg = (LogMessage)messageQueue.remove();
					if (msg == null)
						break;

					// Trimming before the add keeps the list at most maxMessageCount long after
					// it.
					cleanMessages();

					messages.add(msg);
					fireTableRowsInserted(messages.size() - 1, messages.size() - 1);
				}
			}

            if (scrollToBottom)
                LogTable.this.scrollToBottom();
        }

		/** Remove old messages when the list gets too large. */
		private void cleanMessages()
		{
			synchronized (messages)
			{
				// Drops from the front while the list is at or over the cap, notifying the table
				// of each removal at row 0; e.g. with 10000 rows one is removed, leaving 9999, and
				// the following add brings it back to 10000.
				while (messages.size() >= maxMessageCount)
				{
                    messages.remove(0);
                    fireTableRowsDeleted(0, 0);
				}
			}
		}

        /**
         * Row indices equal list positions; an index outside the list throws from List.get.
         */
        private LogMessage getMessage(int row)
        {
            return (LogMessage) messages.get(row);
        }

        public Object getValueAt(int row, int column)
        {
            LogMessage msg = getMessage(row);
            switch (column)
            {
                case COL_ICON:
                    // The icon column returns an Icon, which the renderer detects and shows
                    // instead of text.
                    return getIcon(msg.level);
                case COL_CATEGORY:
                    // The category is shown through serp's Strings.getClassName rather than as
                    // logged; getColor still uses the raw category.
                    return Strings.getClassName(msg.category);
                case COL_TIME:
                    return msg.timeString;
                case COL_MESSAGE:
                    return msg.message;
                default:
                    return "";
            }
        }

        private Icon getIcon(int logLevel)
        {
            // Unknown levels fall back to the INFO slot.
            int iconIndex = (logLevel ==  Log.TRACE) ? TRACE_ICON :
                            (logLevel ==  Log.INFO)  ? INFO_ICON :
                            (logLevel ==  Log.WARN)  ? WARN_ICON :
                            (logLevel ==  Log.ERROR) ? ERROR_ICON :
                            (logLevel ==  Log.FATAL) ? FATAL_ICON :
                                                       INFO_ICON;
            // All slots are filled together on the first miss, so a non-null entry means the cache
            // is built.
            if (icons[iconIndex] != null)
                return icons[iconIndex];

            // Listed by slot position 0 to 5, matching the index fields.
            Icon[] logIcons = new Icon[]
            {
                UIManager.getIcon("OptionPane.informationIcon"),
                UIManager.getIcon("OptionPane.informationIcon"),
                UIManager.getIcon("OptionPane.informationIcon"),
                UIManager.getIcon("OptionPane.warningIcon"),
                UIManager.getIcon("OptionPane.errorIcon"),
                UIManager.getIcon("OptionPane.errorIcon")
            };

            for (int i = 0; i < logIcons.length; i++)
            {
                // Each icon is copied into an image and smoothly scaled to 14x14 to fit the
                // 20-pixel icon column.
                Image img = getImageFromIcon(logIcons[i]);
                icons[i] = new ImageIcon(img.getScaledInstance(14, 14,
                    Image.SCALE_SMOOTH));
            }

            return icons[iconIndex];
        }
    }

    /**
     * A message that was logged via the Log interface.
     */
    private static class LogMessage
    {
        /**
         * Time is taken when the message object is built, on the logging thread, so it reflects
         * when the record was logged rather than when the event thread showed it.
         */
        private final long time = System.currentTimeMillis();
        /**
         * Formatted once with the default locale's medium time style and reused for every repaint.
         */
        private final String timeString = DateFormat.getTimeInstance
            (DateFormat.MEDIUM).format(new Date(time));
        private final short level;
        private final String category;
        private final String message;
        private final Throwable error;

        public LogMessage(String category, short level, String message,
            Throwable error)
        {
            this.level = level;
            this.category = category;
            this.message = message;
            this.error = error;
        }
    }

    /**
     * Main method for visually testing the class.
     */
    public static void main(String[] args)
        throws Exception
    {
        // A one-element array lets the slider listener change the delay the loop reads while the
        // local itself stays final.
        final int[] wait = new int[]
        {
            1000
        };

        final JFrame frame = new JFrame();
        frame.setSize(800, 600);

        final LogTable table = new LogTable();

        JPanel panel = new XPanel(new BorderLayout());
        frame.getContentPane().add(panel);

        // Sets the sleep between messages, from 0 to 2000 ms.
        final JSlider slider = new XSlider(0, 2000);
        slider.setValue(wait[0]);
        slider.setPaintLabels(true);
        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setSnapToTicks(true);
        slider.setMajorTickSpacing(100);
        slider.setMinorTickSpacing(10);
        
        slider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                wait[0] = slider.getValue();
            }
        });

        panel.add(slider, BorderLayout.NORTH);
        panel.add(new XScrollPane(table), BorderLayout.CENTER);

        frame.show();

        // Emits a random-level message under one of five categories after each delay; values 1 and
        // 5 both reach the default branch and log as fatal.
        for (int i = 0; i < Integer.MAX_VALUE; i++)
        {
            Thread.sleep(wait[0]);

            int logLevel = (int) (Math.random() * 6);
            String[] cats = { "Channel1", "Channel2", "Channel3", "Channel4", "Channel5" };
            // getLog returns a LogTableLog, whose superclass provides trace, info and the other
            // level calls used below.
            AbstractLog log = (AbstractLog) table.getLog(cats[(int) (Math.random() * cats.length)]);
            switch(logLevel)
            {
                case 0:
                    log.trace("Trace message #" + i);
                    break;
                case 2:
                    log.info("Info message #" + i);
                    break;
                case 3:
                    log.warn("Warn message #" + i);
                    break;
                case 4:
                    log.error("Error message #" + i, new Exception());
                    break;
                default:
                    log.fatal("Fatal message #" + i, new Error());
                    break;
            }
        }
    }
}
