/*
 * Lays out a bold title label above a text area that wraps at word boundaries and cannot be edited
 * or focused, all inside a 10-pixel empty border.
 */
package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XLabel;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XTextArea;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Header panel showing a bold title over a wrapped, read-only description.
 */
public class InfoLabel
    extends XPanel
{
    public InfoLabel(String title, String description) {
        super(new BorderLayout(0, 4));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JLabel titleLabel = new XLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        add(titleLabel, BorderLayout.NORTH);

        JTextArea desc = new XTextArea(description);
        desc.setEditable(false);
        desc.setFocusable(false);
        // Not opaque, so the panel's background shows behind the description.
        desc.setOpaque(false);
        desc.setLineWrap(true);
        desc.setWrapStyleWord(true);
        // Uses the title's font in plain style, so both rows share family and size.
        desc.setFont(titleLabel.getFont().deriveFont(Font.PLAIN));
        add(desc, BorderLayout.CENTER);
    }
}
