/*
 * Tests FilePicker's Swing chooser path and its native FileDialog path, each run on the event
 * thread through Gui.modal, and the lastDirectory it keeps between picks.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.JDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tests of {@link FilePicker}. */
public class FilePickerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 30000)
    public void swingChooserShowsTitleAndReturnsPick() throws Exception {
        // The chooser starts in the temp folder. After the pick, lastDirectory becomes the folder
        // of the picked file, "sub".
        FilePicker.lastDirectory = tmp.getRoot();
        File dir = tmp.newFolder("sub");
        File file = new File(dir, "a.txt");
        file.createNewFile();
        // Records the dialog's title and approves the given file.
        Gui.DialogCloser chooser = new Gui.DialogCloser(file);
        assertEquals(file, Gui.modal(JDialog.class, chooser, new Callable() {
            public Object call() {
                return FilePicker.loadFile("Pick a text", "Text", ".txt,.text", true);
            }
        }));
        assertEquals("Pick a text", chooser.title);
        assertEquals(dir, FilePicker.lastDirectory);
    }

    /** The native dialog and its owner frame are disposed, so they do not keep the JVM alive. */
    @Test(timeout = 30000)
    public void nativeDialogReturnsNameAndLeavesNoWindow() throws Exception {
        FilePicker.lastDirectory = tmp.getRoot();
        // Snapshot of the windows that exist before the dialog opens.
        List before = Arrays.asList(Window.getWindows());
        Object picked = Gui.modal(FileDialog.class, new Gui.Answer() {
            public void answer(Window w) {
                // Hiding the FileDialog ends its modal show with the suggested name still set. The
                // result is that name resolved in lastDirectory.
                w.setVisible(false);
            }
        }, new Callable() {
            public Object call() {
                return FilePicker.saveFile("Save it", "x.txt");
            }
        });
        assertEquals(new File(tmp.getRoot(), "x.txt"), picked);
        Window[] windows = Window.getWindows();
        // Any window that was not in the snapshot must no longer be displayable.
        for (int i = 0; i < windows.length; i++)
            assertFalse(windows[i].toString(),
                !before.contains(windows[i]) && windows[i].isDisplayable());
    }
}
