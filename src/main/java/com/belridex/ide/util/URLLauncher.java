/*
 * Opens a URL by running external commands in turn until one exits with status zero. It asks the
 * user for a browser program when none is known or all fail, and shows every collected error if
 * even that fails. A browser picked by the user is kept in a static field and tried first on later
 * calls.
 */
package com.belridex.ide.util;

import com.belridex.ide.ui.ExceptionPanel;
import com.belridex.ide.ui.FilePicker;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.openjpa.lib.util.Localizer;

/**
 * Opens a web browser to the specified URL.
 */
public class URLLauncher
{
    private static final Localizer _loc = Localizer.forPackage(URLLauncher.class);

    private static File launcher = null;

    public static void launch(URL url) {
        String os = System.getProperty("os.name").toLowerCase();
        String ext = url.toExternalForm();

        // Candidates in trial order: the remembered browser, then one chosen by OS name, then
        // generic Unix ones if /dev/null exists. On a Mac, whose name contains "mac" and which has
        // /dev/null, the list is open, gnome-moz-remote, mozilla, netscape.
        List cmds = new LinkedList();
        if (launcher != null) cmds.add(launcher.getAbsolutePath());
        if (os.indexOf("windows")!=-1)
            cmds.add("rundll32 url.dll,FileProtocolHandler");
        if (os.indexOf("mac")!=-1)
            cmds.add("open");
        if ((new File("/dev/null")).exists())
        {
            cmds.add("gnome-moz-remote --newwin");
            cmds.add("mozilla");
            cmds.add("netscape");
        }

        // The user is asked up front only when there is no candidate at all; cancelling leaves the
        // list empty, so the loop is skipped and the user is asked again below.
        if (cmds.size() == 0) {
            File f = FilePicker.loadFile(_loc.get("locate-browser").getMessage());
            if (f != null) {
                launcher = f;
                cmds.add(f.getAbsolutePath());
            }
        }

        List errors = new ArrayList();

        boolean success = false;
        // Stops at the first command that exits with zero; each failure, thrown or from a non-zero
        // exit, is kept for the final dialog.
        for (Iterator i = cmds.iterator(); !success && i.hasNext();) {
            String cmd = (String)i.next();
            try {
                exec(cmd, ext);
                success = true;
            } catch (Throwable t) {
                errors.add(t);
            }
        }

        if (!success) {
            try {
                File f = FilePicker.loadFile(_loc.get("locate-browser").getMessage());
                if (f != null) {
                    launcher = f;
                    exec(f.getAbsolutePath(), ext);
                    success = true;
                }
            } catch (Throwable t) {
                errors.add(t);
            }
        }

        if (!success) {
            ExceptionPanel.showErrorDialog(null, _loc.get("browser-failed", ext).getMessage(),
                (Throwable[])errors.toArray(new Throwable[0]));
        }
    }

    private static void exec(String cmd, String arg)
            throws Exception {
        // A built-in command is split on its spaces, so "rundll32 url.dll,FileProtocolHandler"
        // plus the URL becomes three arguments; a browser picked by the user is an absolute path,
        // kept whole even with spaces in it. The URL is always one argument.
        List args = new ArrayList(Arrays.asList(new File(cmd).isAbsolute()
            ? new String[] { cmd } : cmd.split(" ")));
        args.add(arg);
        // The URL is added to cmd only for the failure message; the process receives args.
        cmd += " "  +arg;
        Process p = Runtime.getRuntime().exec((String[])args.toArray(new String[0]));
        // Blocks until the program ends, so a command that keeps running also keeps this call
        // waiting.
        p.waitFor();
        int exit = p.exitValue();
        p.getInputStream().close();
        p.getErrorStream().close();
        p.getOutputStream().close();
        if (exit!=0) {
          throw new IOException(_loc.get("launch-failed", cmd, "" + exit).
				getMessage());
        }
    }

    public static void main(String[] args)
        throws Exception
    {
       launch(new URL(args[0]));
    }

}
