package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XFileChooser;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.openjpa.lib.util.Localizer;

import serp.util.Strings;

/**
 * Brings up a file picker.
 */
public class FilePicker
{
    private final static Localizer _loc = Localizer.forPackage(FilePicker.class);

    /**
     * This is shared by all pickers. It starts at the working directory and moves to the parent of
     * each picked file.
     */
    public static File lastDirectory = new File(System.getProperty("user.dir"));
    
    /**
     * Save a file. Returns the selected file of null if none selected.
     * 
     * @see #saveFile(String,String[],String[],boolean)
     */
    public static File saveFile(String title, String description, String
        suffix) {
        return saveFile(title, null, description, suffix);
    }

    /**
     * Save a file. Returns the selected file of null if none selected.
     */
    public static File saveFile(String title, String chosenFile) {
        return saveFile(title, chosenFile, null, null);
    }

    /**
     * Save a file. Returns the selected file of null if none selected.
     */
    public static File saveFile(String title) {
    	// No filters are set, and the all-files choice is offered.
    	return saveFile(title, new String[0], new String[0], true);
    }

    /**
     * Save a file. Returns the selected file of null if none selected.
     *
     * @param title       The title to display on the dialog
     * @param descriptions  The descriptions corresponding to the
     *                      <code>suffix</code> entries.
     * @param suffixes    The suffix filters to apply
     * @param allowAll    Whether to offer the option for all files.
     */
    public static File saveFile(String title, String[] descriptions, 
    		String[] suffixes, boolean allowAll) {
    	// Saving never allows directories, so it always uses the native dialog.
    	return pickFile(false, title, descriptions, suffixes,
                false, allowAll, null);
    }

    /**
     * Save a file. Returns the selected file of null if none selected.
     */
    public static File saveFile(String title, String chosenFile, String
        description, String suffix) {
        // A null description or suffix becomes an empty array, which means no filter. All-files is
        // not offered.
        return pickFile(false, title, description == null ? new String[0] :
            new String[]{description}, suffix == null ? new String[0] : new
            String[]{suffix}, false, false, chosenFile);
    }

    /**
     * Load a file. Returns the selected file of null if none selected.
     */
    public static File loadFile() {
        return loadFile(_loc.get("load-file").getMessage());
    }

    /**
     * Load a file. Returns the selected file of null if none selected.
     */
    public static File loadFile(String title) {
        // No filters are set, and the all-files choice is offered.
        return loadFile(title, new String[0], new String[0], false, true);
    }

    /**
     * Load a file. Returns the selected file of null if none selected.
     *
     * @param description  The description corresponding to the
     *                     <code>suffix</code> entry.
     * @param suffix       The suffix filter to apply
     *
     * @see #loadFile(String,String[],String[],boolean,boolean)
     */
    public static File loadFile(String title, String description, String
                                suffix) {
        return loadFile(title, description, suffix, false);
    }

    /**
     * Load a file. Returns the selected file of null if none selected.
     *
     * @param description    The description corresponding to the
     *                       <code>suffix</code> entry.
     * @param suffix         The suffix filter to apply
     * @param allowDirectory If true then the user can select a directory to
     *                       load as well.
     *
     * @see #loadFile(String,String[],String[],boolean,boolean)
     */
    public static File loadFile(String title, String description, String
                                suffix, boolean allowDirectory) {
        // Even null values are wrapped as one-element arrays. All-files is not offered.
        return loadFile(title, new String[]{description}, new String[]{suffix},
            allowDirectory, false);
    }

    /**
     * Load a file. Returns the selected file of null if none selected.
     *
     * @param suffixes       The suffixes to filter by.
     * @param descriptions   The description corresponding to the
     *                       <code>suffix</code> entry.
     * @param allowDirectory If true then the user can select a directory to
     *                       load as well.
     * @param allowAll       Whether to allow the user to show all files.
     */
    public static File loadFile(String title, String[] descriptions, String[]
        suffixes, boolean allowDirectory, boolean allowAll) {
        return pickFile(true, title, descriptions, suffixes, allowDirectory,
            allowAll, null);
    }

    /**
     * Pick a directory. Returns the selected directory of null if none
     * selected.
     *
     * @see #pickFile
     */
    public static File pickDirectory() {
        JFileChooser chooser = newFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(_loc.get("pick-directory-title").getMessage());

        int option = chooser.showOpenDialog(null);
        if (option != JFileChooser.APPROVE_OPTION)
            return null;

        File f = chooser.getSelectedFile();
        if (f != null && f.isDirectory()) {
            // The next picker opens beside the chosen directory, not inside it.
            lastDirectory = f.getParentFile();
            return f;
        }
        return null;
    }

    /**
     * Pick a file. Returns the selected file or null if none selected.
     *
     * @param allowDirectory If true then the user can select a directory to
     *                       load as well.
     * @param chosenFile     The default chosen file
     */
    public static File pickFile(boolean forLoad, String title,
        String[] descriptions, String[] suffixes, boolean allowDirectory,
        boolean allowAll, String chosenFile) {
        // fall back to a reasonable default directory
        if ((lastDirectory == null) || (!lastDirectory.isDirectory()))
            lastDirectory = new File("");
        File f;
        // The native dialog is used unless directories must be selectable. Only the Swing chooser
        // is given a selection mode that allows directories.
        if (!allowDirectory)
          f = pickFileNative(lastDirectory, forLoad, title, descriptions,
              suffixes, allowDirectory, allowAll, chosenFile);
        else
          f = pickFileSwing(lastDirectory, forLoad, title, descriptions,
                            suffixes, allowDirectory, allowAll, chosenFile);

      if (f != null) {
          // A file with no parent sets this to null. The next call then falls back to new
          // File("").
          lastDirectory = f.getParentFile();
      }
      return f;
    }
    /**
     * This is synchronized on the class, as pickFileNative is, so only one picker runs at a time.
     * The lastDirectory parameter shadows the static field.
     */
    private synchronized static File pickFileSwing(File lastDirectory,
        boolean forLoad, String title, String[] descriptionArray, String[] 
        suffixArray, boolean allowDirectory, boolean allowAll, String chosenFile) {
        final JFileChooser chooser = newFileChooser();
        chooser.setFileSelectionMode(allowDirectory ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.FILES_ONLY);
        chooser.setDialogTitle(title);

        if (suffixArray == null)
            suffixArray = new String[0];
        if (descriptionArray == null)
            descriptionArray = new String[0];
        final List suffixes = new ArrayList(Arrays.asList(suffixArray));
        final List descriptions = new ArrayList(Arrays.asList
            (descriptionArray));

        // Descriptions are indexed in step with suffixes, so descriptions must be at least as long
        // as suffixes.
        for (int i = 0; i < suffixes.size(); i++) {
            final String suffix = (String) suffixes.get(i);
            final String description = (String) descriptions.get(i);
            chooser.addChoosableFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    if (f == null)
                        return false;
                    // Directories are always accepted so the user can navigate into them.
                    if (f.isDirectory())
                        return true;
                    String name = f.getName();
                    // A null or empty suffix makes the filter accept every file.
                    if (suffix == null || suffix.length() == 0)
                        return true;
                    else {
                        // A suffix may hold a comma-separated list; ".java,.class" matches names
                        // ending in either.
                        String[] sfxs = Strings.split(suffix, ",", 100);
                        for (int i = 0; sfxs != null && i < sfxs.length; i++) {
                            if (name.endsWith(sfxs[i]))
                                return true;
                        }
                        return false;
                    }
                }

                public String getDescription() {
                    return description;
                }
            });
        }

        if (suffixes.size() == 0 || allowAll) {
            suffixes.add("");
            descriptions.add(_loc.get("all-files"));
        }
        
        // set selected file
        if (chosenFile != null)
            chooser.setSelectedFile(new File(lastDirectory, chosenFile));

        int option;
        if (forLoad)
            option = chooser.showOpenDialog(null);
        else
            option = chooser.showSaveDialog(null);
        // Cancel or an error returns null.
        if (option != JFileChooser.APPROVE_OPTION)
            return null;
        return chooser.getSelectedFile();
    }

    private static JFileChooser newFileChooser() {
        // The chooser starts in lastDirectory, allows a single selection and hides hidden files.
        XFileChooser jfc = new XFileChooser(lastDirectory);
        jfc.setMultiSelectionEnabled(false);
        jfc.setFileHidingEnabled(true);
        return jfc;
    }
    
    private synchronized static File pickFileNative(File lastDirectory, 
        boolean forLoad, String title, String[] descriptionArray, String[] 
        suffixArray, boolean allowDirectory, boolean allowAll, String chosenFile) {
        // frame owner used as the parent of the dialog window
        Frame owner = new Frame();
        // The new Frame exists only to own the dialog.
        FileDialog dialog = new FileDialog(owner, title, forLoad ?
            FileDialog.LOAD : FileDialog.SAVE);

        if (lastDirectory != null)
            dialog.setDirectory(lastDirectory.getAbsolutePath());
        // A filter is installed only when suffixes are given and all-files is not requested. The
        // native dialog may not apply it on every platform.
        if (suffixArray != null && suffixArray.length > 0 && ! allowAll) 
          dialog.setFilenameFilter(
              new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Unlike the Swing filter, each suffix is matched whole, with no comma
                    // splitting.
                    for (int i = 0; i < suffixArray.length; i++) {
                        if (name == null)
                            continue;
                        if (suffixArray[i] == null || name.endsWith(suffixArray[i]))
                            return true;
                    }
                    return false;
                }
            }
        );
        if (chosenFile != null)
            dialog.setFile(chosenFile);

        try {
        dialog.show();
        String file = dialog.getFile();

        // getFile() returns null when the user cancels.
        if (file == null)
            return null;
        return new File(dialog.getDirectory(), file);
        } finally {
            // Disposing both native windows lets the JVM exit once the last picker is gone.
            dialog.dispose();
            owner.dispose();
        }
    }


    public static void main(String[] args) {
        saveFile("Pick a file to save", "myfile.txt");
    }
}
