/*
 * Tests ClassPathEditor, both adding an archive through its file chooser and replacing every row
 * through setPaths.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tests of {@link ClassPathEditor}. */
public class ClassPathEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 30000)
    public void addNewRowAppendsThePickedArchive() throws Exception {
        File jar = tmp.newFile("lib.jar");
        ClassPathEditor editor = new ClassPathEditor(new String[]{ "first" });
        // The chooser opens in the temp folder; withDialog approves the jar there and returns the
        // dialog's title.
        FilePicker.lastDirectory = tmp.getRoot();
        assertEquals("Add Class Path Entry", Gui.withDialog(editor.getAddAction(), jar));
        assertArrayEquals(new String[]{ "first", jar.getAbsolutePath() }, editor.getFilePaths());
    }

    @Test
    public void setPathsReplacesRowsWithAbsoluteReadOnlyPaths() {
        ClassPathEditor editor = new ClassPathEditor(new String[]{ "old" });
        // Relative entries become absolute against the working directory, and the rows that
        // setPaths writes are not editable.
        editor.setPaths(new String[]{ "lib/a.jar", "classes" });
        assertArrayEquals(new File[]{ new File("lib/a.jar").getAbsoluteFile(),
            new File("classes").getAbsoluteFile() }, editor.getPaths());
        assertFalse(editor.isCellEditable(0, 0));
    }
}
