/*
 * Tests ButtonIcon's hover painting and click handling. The test class is itself the base icon (a
 * 16x16 red square), the ActionListener that counts clicks, and the Runnable run on the event
 * thread. Mouse events are sent straight to the label that shows the wrapped icon. The hover state
 * is read by painting the icon offscreen and sampling its centre pixel.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ButtonIconTest implements Icon, ActionListener, Runnable {

    private final JLabel _label = new JLabel();
    private ButtonIcon _icon;
    /**
     * Counts the actions that ButtonIcon fires to this listener.
     */
    private int _clicks = 0;

    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(Color.red);
        g.fillRect(x, y, 16, 16);
    }

    public int getIconWidth() { return 16; }

    public int getIconHeight() { return 16; }

    public void actionPerformed(ActionEvent e) {
        _clicks++;
    }

    /**
     * Sends a single-click event at (x, 5). On the 16-pixel-wide label, x = 5 and 6 fall inside
     * and x = 40 falls outside.
     */
    private void send(int id, int x, int modifiers) {
        _label.dispatchEvent(new MouseEvent(_label, id, 0, modifiers, x, 5, 1, false));
    }

    /** Whether the icon paints grey (hover) rather than red. */
    private boolean grey() {
        // Pure red (255, 0, 0) fails the equal-channel check, so only a hover rendering passes.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        _icon.paintIcon(_label, image.getGraphics(), 0, 0);
        Color c = new Color(image.getRGB(8, 8));
        return c.getRed() == c.getGreen() && c.getGreen() == c.getBlue();
    }

    @Test(timeout = 20000)
    public void hoverAndClickBeforeRepaint() throws Exception {
        // invokeAndWait runs all the Swing work on the event thread; an assertion error thrown
        // there reaches this test and fails it.
        SwingUtilities.invokeAndWait(this);
    }

    public void run() {
        JFrame frame = new JFrame();
        _icon = new ButtonIcon(this, _label);
        _icon.addActionListener(this);
        _label.setIcon(_icon);
        frame.getContentPane().setLayout(null);
        frame.getContentPane().add(_label);
        _label.setBounds(10, 10, 16, 16);
        frame.setSize(200, 100);
        frame.setVisible(true);
        // Paints the label once offscreen before any mouse event, so the icon starts from a
        // painted state.
        _label.paint(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB).getGraphics());
        assertFalse(grey());

        // no repaint between the events: the new hover icon must keep the place
        send(MouseEvent.MOUSE_MOVED, 5, 0);
        send(MouseEvent.MOUSE_MOVED, 6, 0);
        // A left click inside the icon fires exactly one action.
        send(MouseEvent.MOUSE_CLICKED, 6, InputEvent.BUTTON1_MASK);
        assertEquals(1, _clicks);
        assertTrue(grey());

        // A right click, and a left click outside the icon at x = 40, fire nothing, so the count
        // stays at 1.
        send(MouseEvent.MOUSE_CLICKED, 6, InputEvent.BUTTON3_MASK);
        send(MouseEvent.MOUSE_CLICKED, 40, InputEvent.BUTTON1_MASK);
        assertEquals(1, _clicks);
        // Moving outside ends the hover, and the base red is painted again.
        send(MouseEvent.MOUSE_MOVED, 40, 0);
        assertFalse(grey());
        frame.dispose();
    }
}
