/*
 * A one-column table of file paths for editing a class path. Rows are added one at a time through
 * a file picker limited to jar and zip files, or replaced all at once by either setPaths overload.
 * getFilePaths reads the first column of every row, and getPaths wraps those strings as File
 * objects. main shows the editor in a dialog and prints the result.
 */
package com.belridex.ide.ui;

import com.belridex.ide.util.Dialogs;

import java.awt.Dimension;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.openjpa.lib.util.Localizer;

/**
 * A component designed to be inserted into swing dialogs that
 * allows a user to select multiple paths to be
 * added as elements in a user class path.
 *
 */
public class ClassPathEditor
    extends AddRemoveTable
{
    private final static Localizer _loc = Localizer.forPackage(ClassPathEditor.class);

    public ClassPathEditor() {
        this(new String[0]);
    }

    public ClassPathEditor(String[] filePaths) {
        super(filePaths);

	updateUI();
    }
    
    public void updateUI() {
	super.updateUI();

	// Uses the look-and-feel list font so the table looks like a list; if that key is missing, the
	// table keeps its current font.
	if (UIManager.getFont("List.font") != null) {
	    setFont(UIManager.getFont("List.font"));
	}
    }

    protected TableModel createDefaultDataModel() {
        // Starts with zero rows and one column, and no cell is editable, so paths change only
        // through the picker or setPaths.
        return new DefaultTableModel(0, 1) {
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            };
    }

    public void addNewRow() {
        File f = FilePicker.
            loadFile(_loc.get("classpath-title").getMessage(),
                     new String[] { _loc.get("classpath-jar").getMessage() },
                     new String[] { ".jar,.zip" },
                     true,
                     true);
                     
        // A null result from the picker adds no row.
        if (f == null)
            return;

        Vector data = new Vector();
        // The path is stored in absolute form as a one-element row, matching the single column.
        data.add(f.getAbsolutePath());

        addNewRow(data);
    }

    public void setPaths(File[] files) {
        DefaultTableModel m = (DefaultTableModel)getModel();
        // Removes every existing row first, so the call replaces the contents instead of
        // appending; a null array leaves the table empty.
        while (m.getRowCount() > 0) {
            m.removeRow(0);
        }

        for (int i = 0; files != null && i < files.length; i++) {
            m.addRow(new Vector(Arrays.asList(new String[] {
                files[i].getAbsolutePath()
            })));
        }
    }

    public void setPaths(String[] files) {
        // Unlike the File[] overload, this one reads files.length directly, so it needs a non-null
        // array.
        File[] ff = new File[files.length];

        for (int i = 0; i < files.length; i++) {
            ff[i] = new File(files[i]);
        }

        setPaths(ff);
    }

    public String[] getFilePaths() {
        String[][] data = getTableData();
        String[] files = new String[data.length];

        for (int i =0; i < data.length; i++) {
            // Takes the first and only column of each row, keeping the table's row order.
            files[i] = data[i][0];
        }

        return files;
    }

    public File[] getPaths() {
        String[] filePaths = getFilePaths();
        File[] files = new File[filePaths.length];
        for (int i = 0; i < filePaths.length; i++)
        {
            files[i] = new File(filePaths[i]);
        }

        return files;
    }

    public static void main(String[] args)
        throws Exception
    {
        ClassPathEditor editor = new ClassPathEditor();
        AddRemoveTablePanel panel = new AddRemoveTablePanel(editor);
        panel.setPreferredSize(new Dimension(300, 200));
        Dialogs.showMessageDialog(null, panel);
        // Prints the paths the table holds once showMessageDialog has returned.
        System.out.println("classes: " + Arrays.asList(editor.getPaths()));
    }
}
