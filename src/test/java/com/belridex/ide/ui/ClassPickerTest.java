package com.belridex.ide.ui;

import static com.belridex.ide.ui.PickerTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.*;
import javax.swing.tree.TreeModel;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Tests of {@link ClassPicker}. */
public class ClassPickerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File[] roots;

    /** Two roots that both hold a top-level "com" folder. */
    @Before
    public void makeRoots() throws Exception {
        roots = new File[]{ tmp.newFolder("classes"), tmp.newFolder("test-classes") };
        copy("RadioPicker", roots[0]);
        copy("RadioPicker$ButtonActionListener", roots[0]);
        copy("InfoLabel", roots[1]);
        copy("ClassPicker$1", roots[1]);
    }

    private static void copy(String name, File root) throws Exception {
        File f = new File(root, "com/belridex/ide/ui/" + name + ".class");
        f.getParentFile().mkdirs();
        Files.copy(ClassPicker.class.getResourceAsStream(name + ".class"), f.toPath());
    }

    private static void leaves(TreeModel m, Object node, List out) {
        if (m.isLeaf(node))
            out.add(node.toString());
        for (int i = 0; i < m.getChildCount(node); i++)
            leaves(m, m.getChild(node, i), out);
    }

    @Test
    public void treeKeepsEveryRootHidesAnonymousAndDotsInnerNames() {
        TreeModel m = new ClassPicker.ClassPickerTree(roots).getModel();
        assertEquals(2, m.getChildCount(m.getRoot()));
        List labels = new ArrayList();
        leaves(m, m.getRoot(), labels);
        assertEquals(Arrays.asList("RadioPicker", "RadioPicker.ButtonActionListener",
            "InfoLabel"), labels);
    }

    @Test
    public void panelReturnsSearchedAndSelectedClasses() throws Exception {
        ClassPicker picker = new ClassPicker(getClass().getClassLoader(), roots, true);
        JTree tree = (JTree) find(picker, JTree.class);
        ((JTextField) find(picker, JTextField.class)).setText("INFOL");
        assertArrayEquals(new Class[]{ InfoLabel.class }, picker.getSelectedClasses());

        for (int r = 0; r < tree.getRowCount(); r++)
            tree.expandRow(r);
        tree.addSelectionRow(5);
        assertEquals(Arrays.asList(InfoLabel.class,
            Class.forName("com.belridex.ide.ui.RadioPicker$ButtonActionListener")),
            Arrays.asList(picker.getSelectedClasses()));
    }

    @Test(timeout = 30000)
    public void dialogReturnsSearchedClass() throws Exception {
        whenShown(JDialog.class, new WindowAction() {
            public void run(Window w) {
                ((JTextField) find(w, JTextField.class)).setText("radiopicker");
                ((JDialog) w).getRootPane().getDefaultButton().doClick();
            }
        });
        Class[] picked = ClassPicker.pickClasses(null, roots, getClass().getClassLoader(), true);
        check();
        assertArrayEquals(new Class[]{ RadioPicker.class }, picked);
    }

    @Test(timeout = 30000)
    public void dialogCancelAndCloseReturnNull() throws Exception {
        whenShown(JDialog.class, new WindowAction() {
            public void run(Window w) {
                ((JTextField) find(w, JTextField.class)).setText("radiopicker");
                ((AbstractButton) find(w, AbstractButton.class, "Cancel")).doClick();
            }
        });
        assertNull(ClassPicker.pickClass(null, roots, getClass().getClassLoader()));
        check();
        whenShown(JDialog.class, CLOSE);
        assertNull(ClassPicker.pickClasses(null, roots, getClass().getClassLoader()));
        check();
    }

    /** This JDK's context loader is no URLClassLoader; main must still open the picker. */
    @Test(timeout = 30000)
    public void mainRunsWithTheContextClassLoader() throws Exception {
        whenShown(JDialog.class, CLOSE);
        ClassPicker.main(new String[0]);
        check();
    }
}
