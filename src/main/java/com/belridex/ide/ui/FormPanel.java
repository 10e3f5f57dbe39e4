package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XButton;
import com.belridex.ide.ui.swing.XCheckBox;
import com.belridex.ide.ui.swing.XComboBox;
import com.belridex.ide.ui.swing.XLabel;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XTextField;
import com.belridex.ide.util.Dialogs;
import com.belridex.ide.util.FontFactory;
import com.belridex.ide.util.IdeUtils;
import com.belridex.ide.util.SLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Panel which arranges labels and components in a typical input style.
 */
public class FormPanel
    extends XPanel
{
    /**
     * One shared, mutable constraint object is reused for every row. Each add reads where the
     * previous row ended from it, so rows are laid out only in call order.
     */
    private final GridBagConstraints gbc = new GridBagConstraints();

    /**
     * Constructor; no border.
     */
    public FormPanel() {
        // The cast picks the SLabel constructor; with a null label the panel gets no titled border
        // and no tooltip.
        this((SLabel) null);
    }

    /**
     * Constructor; supply the label for the border.
     */
    public FormPanel(String label) {
        this(new SLabel(label, label));
    }

    /**
     * Constructor; supply the label and description for the border.
     */
    public FormPanel(SLabel label) {
        super(new GridBagLayout());

        if (label != null) {
            setBorder(BorderFactory.createTitledBorder(label.getLabel()));

            // The tooltip is set only when the description adds something beyond the title text.
            if (label.desc != null
                && !label.desc.equals(label.label))
                setToolTipText(IdeUtils.wrapToolTip(label.desc));
        }

        // Must run after the layout is set and before any add, since row placement starts from
        // these values.
        initializeConstraints();
    }

    /**
     * Returns the constraints for the form layout.
     * Used for advanced changes to the form layout method.
     */
    public GridBagConstraints getConstraints() {
        // This is the live object rather than a copy, so changes here alter where and how the next
        // row is added.
        return gbc;
    }

    /**
     * Initialize the constraints for the form. Called
     * from the constructor after the layout has been
     * set.
     */
    protected void initializeConstraints() {
        gbc.gridx = 0;
        // The first add advances gridy by gridheight before placing, so the first row lands at
        // gridy 1, not 0.
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(4, 3, 4, 3);
    }

    /**
     * Return a new label for the given name and component.
     */
    protected JLabel newLabel(final SLabel slabel, 
        final JComponent input, boolean highlight) {
        // The returned label's enabled state follows the input's, and its font is copied onto the
        // input, replacing any font set earlier.
        JLabel label = new XLabel(slabel.label);
        label.setLabelFor(input);
        label.setAlignmentX(JLabel.RIGHT);
        label.setAlignmentY(JLabel.TOP);

        Font font = null;

        // change the font when specified
        if (highlight)
            font = FontFactory.inputLabelBold();
        else
            font = FontFactory.inputLabelPlain();

        if (font != null) {
            label.setFont(font);
            // The input is still used unconditionally by the enabled listener below, so callers
            // must pass a component.
            if (input != null)
                input.setFont(font);
        }

        label.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        // Help wiring is skipped when the description is missing or equals the label text, so the
        // tooltip never just repeats the label.
        if (slabel.desc != null
            && !slabel.desc.equals(slabel.label)) {
            initInfoLabel(label, slabel.desc, input);
        }
        
        // Keeps the label greyed out whenever the input is disabled. Only "enabled" events
        // carrying a Boolean are acted on.
        input.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt == null
                    || !"enabled".equals(evt.getPropertyName()))
                    return;

                Object newValue = evt.getNewValue();
                if (newValue instanceof Boolean) {
                    label.setEnabled(((Boolean)newValue).booleanValue());
                }
            }
        });

        return label;
    }

    /**
     * Add the given component to the end of the form, labeled
     * with the component's name.
     */
    public void addComponent(JComponent comp) {
        addComponent(comp, true, false);
    }

    /**
     * Add the given component to the end of the form, with the 
     * optional grow constraints, labeled with the component's name.
     */
    public void addComponent(JComponent comp, boolean growX,
        boolean growY) {
        // A nameless component gets an empty label, and a null description, so it gets no tooltip
        // or help.
        String label = comp.getName();
        if (label == null)
            label = "";
        SLabel slabel = new SLabel(label, null);
        addComponent(slabel, comp, growX, growY);
    }

    /**
     * Add the given component to the panel with the given label along
     * the left side.
     *
     * @return the component
     */
    public JComponent addComponent(SLabel label, JComponent input,
        boolean expandX, boolean expandY) {
        return addComponent(label, input, false, expandX, expandY);
    }

    /**
     * Add the given component to the panel with the given label along
     * the left side.
     *
     * @return the component
     */
    public JComponent addComponent(SLabel label, JComponent input,
        boolean highlight, boolean expandX, boolean expandY) {
        return addComponent(label, input, highlight, 1, expandX, expandY);
    }

    /**
     * Add the given component to the panel with the given label along
     * the left side.
     *
     * @return the component
     */
    public JComponent addComponent(SLabel label, JComponent input, 
        boolean highlight, int height, boolean expandX, boolean expandY) {
        // make all components have the same font
        input.setFont(FontFactory.plainBig());

        gbc.gridx = 0;
        // Rows are stacked by the previous row's height. For example, a row at gridy 1 with height
        // 10 puts the next row at gridy 11.
        gbc.gridy += gbc.gridheight;
        gbc.gridheight = height;
        // Column 0 gets no extra space, so labels stay at their preferred width.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;

        // if the component's preferred height is more
        // than twice that of the preferred height of the
        // label, we want to anchor to the top
        boolean topnudge = false;

        // add the label
        JLabel lab = newLabel(label, input, highlight);
        // Anchors to the top when the input is more than twice the label's height. For example, a
        // 20 px label beside a 300 px input sits at the top of its row instead of being centred.
        if (input.getPreferredSize().height
            > lab.getPreferredSize().height * 2)
            topnudge = true;
        // Labels hug the right edge of column 0 so they sit next to their inputs.
        if (topnudge)
            gbc.anchor = GridBagConstraints.NORTHEAST;
        else
            gbc.anchor = GridBagConstraints.EAST;
        add(lab, gbc);

        // An input's own tooltip is kept; the description is used only when it has none.
        if (IdeUtils.isEmpty(input.getToolTipText())
            && label.desc != null
            && !label.desc.equals(label.label)) {
            input.setToolTipText(IdeUtils.wrapToolTip(label.desc));
        }

        // add the component
        gbc.gridx++;
        // The input column takes all spare width, so inputs share the leftover space whether or
        // not they fill it.
        gbc.weightx = 1.0;
        gbc.weighty = (expandY) ? 1.0 : 0.0;

        if (topnudge)
            gbc.anchor = GridBagConstraints.NORTHWEST;
        else
            gbc.anchor = GridBagConstraints.WEST;

        if (expandX && expandY)
            gbc.fill = GridBagConstraints.BOTH;
        else if (expandX)
            gbc.fill = GridBagConstraints.HORIZONTAL;
        else if (expandY)
            gbc.fill = GridBagConstraints.VERTICAL;
        else
            gbc.fill = GridBagConstraints.NONE;
        add(input, gbc);

        return input;
    }

    /**
     * Add a label which doesn't have a text field with the
     * given label and contents.
     *
     * @param label the description of the label
     * @param dummy the description of the dummy label
     *
     * @return the label you can change
     */
    public JLabel addLabel(SLabel label, String dummy) {
        return addLabel(label, dummy, false);
    }

    /**
     * Add a label which doesn't have a text field with the
     * given label and contents.
     *
     * @param label the description of the label
     * @param dummy the description of the dummy label
     * @param highlight whether to bold the font of the label
     *
     * @return the label you can change
     */
    public JLabel addLabel(SLabel label, String dummy, boolean highlight) {
        return addLabel(label, dummy, highlight, null);
    }

    /**
     * Add a label which doesn't have a text field with the
     * given label and contents.
     *
     * @param label the description of the label
     * @param dummy the description of the dummy label
     * @param highlight whether to bold the font of the label
     * @param icon the icon to set
     *
     * @return the label you can change
     */
    public JLabel addLabel(SLabel label, String dummy, boolean highlight,
        Icon icon) {
        // The description equals the text here, so no tooltip or click help is attached to the
        // value label.
        return addLabel(label, new SLabel(dummy, dummy), highlight, icon);
    }

    /**
     * Add a label which doesn't have a text field with the
     * given label and contents.
     *
     * @param label the description of the label
     * @param dummy the description of the dummy label
     *
     * @return the label you can change
     */
    public JLabel addLabel(SLabel label, SLabel dummy) {
        return addLabel(label, dummy, false);
    }

    /**
     * Add a label which doesn't have a text field with the
     * given label and contents.
     *
     * @param label the description of the label
     * @param dummy the description of the dummy label
     * @param highlight whether to bold the font of the label
     *
     * @return the label you can change
     */
    public JLabel addLabel(SLabel label, SLabel dummy, boolean highlight) {
        return addLabel(label, dummy, highlight, null);
    }

    /**
     * Add a label which doesn't have a text field with the
     * given label and contents.
     *
     * @param label the description of the label
     * @param dummy the description of the dummy label
     * @param highlight whether to bold the font of the label
     * @param icon the icon to set
     *
     * @return the label you can change
     */
    public JLabel addLabel(SLabel label, SLabel dummy, boolean highlight,
        Icon icon) {
        // The value is shown as a plain label in the input column. Its own description becomes
        // click help on that label, with no focus wiring since a label takes no input.
        final JLabel dummyLabel = new XLabel(dummy.label);
        if (icon != null)
            dummyLabel.setIcon(icon);
        if (dummy.desc != null
            && !dummy.desc.equals(dummy.label)) {
            initInfoLabel(dummyLabel, dummy.desc, null);
        }

        addComponent(label, dummyLabel, highlight, 1, false, false);
        return dummyLabel;
    }

    /**
     * Adds the given description to the label and input component.
     */
    private void initInfoLabel(JLabel label, String text,
        Component input) {
        label.setToolTipText(IdeUtils.wrapToolTip(text));

        // Help text is the label text in bold, then a colon, then the description, as HTML.
        final String help = "<html><strong>" + label.getText() + "</strong>:" 
            + text + "</html>";
        label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                setCurrentInfo(help);
            }
        });
        
        // Focusing the input shows this help and losing focus clears it. Clicking the label only
        // shows it.
        if (input != null) {
            input.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    setCurrentInfo(help);
                }

                public void focusLost(FocusEvent e) {
                    setCurrentInfo(null);
                }
            });
        }
    }

    /**
     * Hook for showing the given help string; does nothing here.
     */
    private void setCurrentInfo(String help) {}

    /**
     * Add a checkbox with the given label, initialized checked
     * or not, in a row by itself.
     *
     * @return the checkbox
     */
    public JCheckBox addCheckBox(SLabel label, boolean checked) {
        return addCheckBox(label, checked, false);
    }

    /**
     * Add a checkbox with the given label, initialized checked
     * or not, in a row by itself.
     *
     * @return the checkbox
     */
    public JCheckBox addCheckBox(SLabel label, boolean checked,
        boolean highlight) {
        // The checkbox has no text of its own; the row label in column 0 names it.
        JCheckBox box = new XCheckBox((String) null, checked);
        addComponent(label, box, highlight, 1, false, false);
        return box;
    }

    /**
     * Add a text field with the given label and starting value.
     */
    public JTextField addTextField(SLabel label, String val) {
        return addTextField(label, val, 0);
    }

    /**
     * Add a text field with the given label and starting value.
     */
    public JTextField addTextField(SLabel label, String val, int cols) {
        return addTextField(label, val, false, cols);
    }

    /**
     * Add a text field with the given label and starting value.
     */
    public JTextField addTextField(SLabel label, String val, boolean highlight) {
        return addTextField(label, val, highlight, 0);
    }

    /**
     * Add a text field with the given label and starting value.
     */
    public JTextField addTextField(SLabel label, String val, boolean highlight,
        int cols) {
        JTextField field = new XTextField();
        field.setFont(FontFactory.inputLabelPlain());

        // A positive column count fixes the field's width by pinning minimum and maximum to the
        // preferred size. Such a field is also not stretched horizontally, while cols of 0 or less
        // makes it fill the column.
        if (cols > 0) {
            field.setColumns(cols);
            field.setMinimumSize(field.getPreferredSize());
            field.setMaximumSize(field.getPreferredSize());
        }

        if (val != null)
            field.setText(val);
        // The font set above is replaced inside addComponent, first by the shared input font and
        // then by the label font.
        addComponent(label, field, highlight, 1, cols <= 0, false);

        // add listener to make the field disabled-aware
        DisabledTextListener.install(field);

        return field;
    }

    /**
     * Add a combo box with the given label, existing values <code>vals</code>,
     * and starting value.
     *
     * @return the combo box
     */
    public JComboBox addComboBox(SLabel label, String[] vals, String val) {
        return addComboBox(label, vals, val, false, false);
    }

    /**
     * Add a combo box with the given label, existing values <code>vals</code>,
     * and starting value.
     *
     * @return the combo box
     */
    public JComboBox addComboBox(SLabel label, String[] vals, String val, 
        boolean highlight) {
        return addComboBox(label, vals, val, false, highlight);
    }

    /**
     * Add a combo box with the given label, existing values <code>vals</code>,
     * and starting value.
     *
     * @return the combo box
     */
    public JComboBox addComboBox(SLabel label, String[] vals, String val,
        boolean editable, boolean highlight) {
        JComboBox box = new XComboBox(vals);
        box.setEditable(editable);

        // check for the value in the list
        boolean present = val == null;
        // A null val counts as present, so nothing is added or selected. The vals null check lets
        // a missing list skip the search.
        for (int i = 0; !present && vals != null && i < vals.length; i++)
            present = val.equals(vals[i]);

        // add the default value to the list
        if (!present && !editable)
            box.addItem(val);

        if (val != null)
            box.setSelectedItem(val);
        addComponent(label, box, highlight, 1, false, false);
        return box;
    }

    /**
     * Add a {@link RadioPicker} with the given label, existing values
     * <code>vals</code>, and starting value.
     *
     * @return the new picker
     */
    public RadioPicker addRadioPicker(SLabel label, String[] vals) {
        return addRadioPicker(label, vals, null, false, false);
    }

    /**
     * Add a {@link RadioPicker} with the given label, existing values
     * <code>vals</code>, and starting value.
     *
     * @return the new picker
     */
    public RadioPicker addRadioPicker(SLabel label, String[] vals, String val,
        boolean horizontal, boolean highlight) {
        // vals must be non-null here, because it is iterated before any null check.
        RadioPicker picker = new RadioPicker(horizontal);
        for (int i = 0; i < vals.length; i++)
            picker.addItem(vals[i]);

        // check for the value in the list
        boolean present = val == null;
        for (int i = 0; !present && vals != null && i < vals.length; i++)
            present = val.equals(vals[i]);

        // add the default value to the picker
        if (!present)
            picker.addItem(val);

        if (val != null)
            picker.setSelectedItem(val);
        addComponent(label, picker, highlight, 1, false, false);
        return picker;
    }

    public static void main(String[] args) {
        FormPanel panel = new FormPanel(new SLabel("Test",
            "Tooltip"));
        JButton b = new XButton("Huge");
        // The 300 px preferred height exceeds twice the label height, so this demo shows the
        // top-anchored layout across a 10-row span.
        b.setPreferredSize(new Dimension(400, 300));
        panel.addComponent(new SLabel("h1", "t5"), b, false, 10, true, true);

        Dialogs.showConfirmDialog(null, panel);
        System.exit(0);
    }
}
