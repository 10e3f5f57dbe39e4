/*
 * Tests FileTextField's select panel: its "..." button fills the field from a file chooser, and
 * disabling the panel disables both the field and the button.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.Callable;
import javax.swing.JButton;
import javax.swing.JDialog;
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
        // The select panel contains this same field.
        final ChooserTextField.SelectPanel panel = field.getSelectPanel();
        assertSame(field, Gui.find(panel, ChooserTextField.class, null));
        Gui.DialogCloser chooser = new Gui.DialogCloser(file);
        Gui.modal(JDialog.class, chooser, new Callable() {
            public Object call() {
                // Clicking "..." on the event thread opens the "Select File" chooser, which
                // DialogCloser approves. The field then shows the file's absolute path.
                Gui.button(panel, "...").doClick();
                return null;
            }
        });
        assertEquals("Select File", chooser.title);
        assertEquals(file.getAbsolutePath(), field.getText());
    }

    @Test
    public void disablingThePanelDisablesFieldAndButton() {
        FileTextField field = new FileTextField(true);
        JPanel panel = field.getSelectPanel();
        JButton button = (JButton) Gui.find(panel, JButton.class, "...");
        // Disabling the panel disables both the field and its "..." button.
        panel.setEnabled(false);
        assertFalse(field.isEnabled());
        assertFalse(button.isEnabled());
    }
}
