package com.belridex.ide.ui;

import static com.belridex.ide.ui.PickerTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import javax.swing.JButton;
import javax.swing.JPanel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tests of {@link FileTextField} and its {@link ChooserTextField} panel. */
public class FileTextFieldTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 30000)
    public void selectButtonFillsInThePickedPath() throws Exception {
        File file = tmp.newFile("b.txt");
        FileTextField field = new FileTextField();
        ChooserTextField.SelectPanel panel = field.getSelectPanel();
        assertSame(field, find(panel, ChooserTextField.class));
        approveInChooser("Select File", file);
        ((JButton) find(panel, JButton.class, "...")).doClick();
        check();
        assertEquals(file.getAbsolutePath(), field.getText());
    }

    @Test
    public void disablingThePanelDisablesFieldAndButton() {
        FileTextField field = new FileTextField(true);
        JPanel panel = field.getSelectPanel();
        JButton button = (JButton) find(panel, JButton.class, "...");
        panel.setEnabled(false);
        assertFalse(field.isEnabled());
        assertFalse(button.isEnabled());
    }
}
