/*
 * Tests ClassPicker's tree, search field, selection and dialogs against two class roots. The roots
 * are filled with copies of this package's compiled classes. The tree is built both from a root
 * array and from a URLClassLoader. The dialog methods and main run on the event thread through
 * Gui.modal, with the answer typing a search and then clicking a button or closing the window.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.*;
import javax.swing.tree.TreeModel;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Tests of {@link ClassPicker}. */
public class ClassPickerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set before each test by makeRoots. Both roots contain the same com/belridex/ide/ui folders,
     * so the tree must keep their contents apart.
     */
    private File[] roots;

    /** Two roots that both hold a top-level "com" folder. */
    @Before
    public void makeRoots() throws Exception {
        // Holds "classes" and "test-classes" temp folders; each receives two compiled classes.
        roots = new File[]{ tmp.newFolder("classes"), tmp.newFolder("test-classes") };
        copy("RadioPicker", roots[0]);
        copy("RadioPicker$ButtonActionListener", roots[0]);
        copy("InfoLabel", roots[1]);
        copy("ClassPicker$1", roots[1]);
    }

    /**
     * Reads the compiled class that sits next to ClassPicker and writes it under the package path
     * in the root. Files.copy fails if the target already exists.
     */
    private static void copy(String name, File root) throws Exception {
        File f = new File(root, "com/belridex/ide/ui/" + name + ".class");
        f.getParentFile().mkdirs();
        Files.copy(ClassPicker.class.getResourceAsStream(name + ".class"), f.toPath());
    }

    /**
     * Collects leaf labels depth-first in model order.
     */
    private static void leaves(TreeModel m, Object node, List out) {
        if (m.isLeaf(node))
            out.add(node.toString());
        for (int i = 0; i < m.getChildCount(node); i++)
            leaves(m, m.getChild(node, i), out);
    }

    @Test
    public void treeKeepsEveryRootHidesAnonymousAndDotsInnerNames() {
        TreeModel m = new ClassPicker.ClassPickerTree(roots).getModel();
        // One child per root, even though both roots hold "com".
        assertEquals(2, m.getChildCount(m.getRoot()));
        List labels = new ArrayList();
        leaves(m, m.getRoot(), labels);
        // The "$" of the inner class is shown as a dot, and the copied ClassPicker$1 appears
        // nowhere.
        assertEquals(Arrays.asList("RadioPicker", "RadioPicker.ButtonActionListener",
            "InfoLabel"), labels);
    }

    @Test
    public void loaderRootWithASpaceIsListed() throws Exception {
        File root = tmp.newFolder("my classes");
        copy("InfoLabel", root);
        // toURI encodes the folder's space as "%20"; the root is still found and listed as the
        // single child.
        TreeModel m = new ClassPicker.ClassPickerTree(new URLClassLoader(
            new URL[]{ root.toURI().toURL() })).getModel();
        assertEquals(1, m.getChildCount(m.getRoot()));
    }

    @Test
    public void panelReturnsSearchedAndSelectedClasses() throws Exception {
        ClassPicker picker = new ClassPicker(getClass().getClassLoader(), roots, true);
        JTree tree = (JTree) Gui.find(picker, JTree.class, null);
        ((JTextField) Gui.find(picker, JTextField.class, null)).setText("INFOL");
        // The search "INFOL" matches InfoLabel despite the different case, and only that class is
        // returned.
        assertArrayEquals(new Class[]{ InfoLabel.class }, picker.getSelectedClasses());

        // getRowCount is read again on every pass, so rows revealed by an expansion are expanded
        // too.
        for (int r = 0; r < tree.getRowCount(); r++)
            tree.expandRow(r);
        // Row 5 of the fully expanded tree is expected to be RadioPicker$ButtonActionListener; the
        // result lists the searched class first and then the added row.
        tree.addSelectionRow(5);
        assertEquals(Arrays.asList(InfoLabel.class,
            Class.forName("com.belridex.ide.ui.RadioPicker$ButtonActionListener")),
            Arrays.asList(picker.getSelectedClasses()));
    }

    @Test(timeout = 30000)
    public void dialogReturnsSearchedClass() throws Exception {
        // Types a search and clicks the dialog's default button, and the dialog returns the
        // matched class.
        Object picked = Gui.modal(JDialog.class, new Gui.Answer() {
            public void answer(Window w) {
                ((JTextField) Gui.find(w, JTextField.class, null)).setText("radiopicker");
                ((JDialog) w).getRootPane().getDefaultButton().doClick();
            }
        }, new Callable() {
            public Object call() throws Exception {
                return ClassPicker.pickClasses(null, roots, getClass().getClassLoader(), true);
            }
        });
        assertArrayEquals(new Class[]{ RadioPicker.class }, (Object[]) picked);
    }

    @Test(timeout = 30000)
    public void dialogCancelAndCloseReturnNull() throws Exception {
        // Cancel returns null even after a search has matched a class.
        assertNull(Gui.modal(JDialog.class, new Gui.Answer() {
            public void answer(Window w) {
                ((JTextField) Gui.find(w, JTextField.class, null)).setText("radiopicker");
                Gui.button(w, "Cancel").doClick();
            }
        }, new Callable() {
            public Object call() throws Exception {
                return ClassPicker.pickClass(null, roots, getClass().getClassLoader());
            }
        }));
        // Closing the window returns null too.
        assertNull(Gui.modal(JDialog.class, Gui.CLOSE, new Callable() {
            public Object call() throws Exception {
                return ClassPicker.pickClasses(null, roots, getClass().getClassLoader());
            }
        }));
    }

    @Test(timeout = 30000)
    public void enterOnAFolderDoesNotPick() throws Exception {
        // "belridex" matches a package folder. Enter on it must not pick or close the dialog,
        // otherwise the result would not be null after Cancel.
        assertNull(Gui.modal(JDialog.class, new Gui.Answer() {
            public void answer(Window w) {
                JTextField search = (JTextField) Gui.find(w, JTextField.class, null);
                search.setText("belridex");
                search.postActionEvent();
                Gui.button(w, "Cancel").doClick();
            }
        }, new Callable() {
            public Object call() throws Exception {
                return ClassPicker.pickClasses(null, roots, getClass().getClassLoader());
            }
        }));
    }

    /** This JDK's context loader is no URLClassLoader; main must still list the class path. */
    @Test(timeout = 30000)
    public void mainRunsWithTheContextClassLoader() throws Exception {
        // One-element holder, because the anonymous answer can only write to a final local; main
        // itself returns nothing.
        final Object[] listed = new Object[1];
        Gui.modal(JDialog.class, new Gui.Answer() {
            public void answer(Window w) throws Exception {
                ((JTextField) Gui.find(w, JTextField.class, null)).setText("infolabel");
                // The selection is read while the dialog is still showing, before CLOSE ends
                // main's modal dialog.
                listed[0] = ((ClassPicker) Gui.find(w, ClassPicker.class, null))
                    .getSelectedClasses();
                Gui.CLOSE.answer(w);
            }
        }, new Callable() {
            public Object call() throws Exception {
                ClassPicker.main(new String[0]);
                return null;
            }
        });
        assertArrayEquals(new Class[]{ InfoLabel.class }, (Object[]) listed[0]);
    }
}
