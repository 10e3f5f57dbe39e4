/*
 * A text field holding a file path whose select action opens FilePicker, choosing a directory
 * picker or a file loader by the directoriesOnly flag, and writes the chosen absolute path into
 * the field; ChooserTextField supplies the surrounding panel through getSelectPanel.
 */
package com.belridex.ide.ui;

import com.belridex.ide.util.Dialogs;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.apache.openjpa.lib.util.Localizer;

/**
 * A text field for showing a file.
 */
public class FileTextField
    extends ChooserTextField
{
    private static Localizer _loc = Localizer.forPackage
        (FileTextField.class);

    private boolean directoriesOnly = false;
    /**
     * Cancelling either picker returns null, which leaves the current text unchanged.
     */
    private Action _selectFileAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            File f;
            if (getDirectoriesOnly())
                f = FilePicker.pickDirectory();
            else
                f = FilePicker.loadFile(_loc.get("select-file").getMessage(),
                    "", "", true);
            if (f != null) {
                setText(f.getAbsolutePath());
                // A caret at 0 keeps the start of a long path visible.
                setCaretPosition(0);
            }
        }
    };

    public FileTextField() {
        this(false);
    }

    public FileTextField(boolean directoriesOnly) {
        // Starts with empty text in 40 columns before the flag is set.
        this((File) null);
        setDirectoriesOnly(directoriesOnly);
    }

    public FileTextField(File initialValue) {
        super((initialValue == null) ? "" : initialValue.getAbsolutePath(), 40);
    }

    public void setDirectoriesOnly(boolean directoriesOnly) {
        this.directoriesOnly = directoriesOnly;
    }

    public boolean getDirectoriesOnly() {
        return directoriesOnly;
    }

    public Action getSelectAction() {
        return _selectFileAction;
    }
    
    public static void main(String[] args) {
        Dialogs.showMessageDialog(null, new
            FileTextField(false).getSelectPanel());
    }
}
