package com.belridex.ide.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.Callable;
import javax.swing.JDialog;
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
        final ClassPathEditor editor = new ClassPathEditor(new String[]{ "first" });
        FilePicker.lastDirectory = tmp.getRoot();
        Gui.DialogCloser chooser = new Gui.DialogCloser(jar);
        Gui.modal(JDialog.class, chooser, new Callable() {
            public Object call() {
                editor.getAddAction().actionPerformed(null);
                return null;
            }
        });
        assertEquals("Add Class Path Entry", chooser.title);
        assertArrayEquals(new String[]{ "first", jar.getAbsolutePath() }, editor.getFilePaths());
    }

    @Test
    public void setPathsReplacesRowsWithAbsoluteReadOnlyPaths() {
        ClassPathEditor editor = new ClassPathEditor(new String[]{ "old" });
        editor.setPaths(new String[]{ "lib/a.jar", "classes" });
        assertArrayEquals(new File[]{ new File("lib/a.jar").getAbsoluteFile(),
            new File("classes").getAbsoluteFile() }, editor.getPaths());
        assertFalse(editor.isCellEditable(0, 0));
    }
}
