/*
 * Keeps string key/value settings in a properties file and rewrites that file whenever a value
 * actually changes, then notifies registered listeners. Instances normally come from forClass,
 * which needs a one-time initialize with the root directory, caches one instance per name, and
 * backs each with the file name.storage under that root. On top of plain strings it stores lists
 * as entries each followed by the separator, and serializable objects as Base16 text of their
 * serialized bytes. migrate copies the settings files of an older directory into the current root.
 */
package com.belridex.ide.util;

import com.belridex.ide.IdeException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.openjpa.lib.util.Base16Encoder;
import org.apache.openjpa.lib.util.TypedProperties;

import serp.util.Strings;

/**
 * An extension to TypedProperties for persistence.
 */
public class Storage
    extends TypedProperties
{
    /**
     * Ends every entry of a list value, so a list of "a" then "b" is stored as "a!@!b!@!".
     */
    public static final String SEP = "!@!";
    private static final String EXT = ".storage";

    /**
     * Absolute root directory for all files made by forName; null until initialize runs, and it
     * can be set only once.
     */
    private static File ROOT = null;

    private File _file;
    private String _header;
    /**
     * PropertyChangeListeners told of each real change; addChangeListener keeps duplicates out.
     */
    private List _listeners = new ArrayList();

    /**
     * Cache from storage name to its instance, so within a run each name maps to one object and
     * one file.
     */
    private static Map _storages = new HashMap();

    /**
     * Must run before forClass or migrate; a second call throws IllegalStateException, and a root
     * that is not an existing directory throws IllegalArgumentException.
     */
    public static synchronized void initialize (File root) {
        if (ROOT != null) throw new IllegalStateException ();
        if (!root.isDirectory ()) throw new IllegalArgumentException (root.toString ());
        ROOT = root.getAbsoluteFile ();
    }

    public static synchronized boolean isInitialized () {
        return ROOT != null;
    }

    /**
     * Reads the file at once if it exists; a missing file gives an empty storage whose file is
     * created on the first change. The header is written at the top of the file on each save.
     */
    public Storage (File f, String header) {
        _file = f;
        _header = header;
        load ();
    }

	public synchronized boolean hasArrayProperty(String key, String token) {
		// Matches a whole entry, not part of one; a missing key counts as an empty one.
		return (SEP + getProperty(key, "")).indexOf(SEP + token + SEP) >= 0;
	}
	
    /**
     * Splits the stored value on the separator; a missing or blank value gives an empty array
     * rather than null.
     */
    public synchronized String[] getArrayProperty (String key) {
        String prop = getProperty (key);
        if (prop == null || prop.trim ().equals ("")) return new String[0];
        return Strings.split (prop, SEP, 0);
    }

    /**
     * Appends the token and a trailing separator: on an empty key, adding "a" stores "a!@!", and
     * adding "b" then stores "a!@!b!@!". Duplicates are not checked, and each call saves the file
     * through setProperty.
     */
    public synchronized void addArrayProperty (String key, String token) {
        String prop = getProperty (key);
        String newProp = token + SEP;
        if (prop != null && !"".equals (prop.trim ()))
        {
            newProp = prop + newProp;
        }

        setProperty (key, newProp);
    }

    /**
     * A null token or a missing or blank value returns early; a token not in the list writes back
     * the same text, so setProperty sees no change and does not save.
     */
    public synchronized void removeArrayProperty (String key, String token) {
        if (token == null) return;
        String prop = getProperty (key);
        if (prop == null || "".equals (prop.trim ())) return;
        // Only the first whole entry equal to the token is cut, together with the separator after
        // it: removing "b" from "ab!@!b!@!" leaves "ab!@!".
        int index = (SEP + prop).indexOf (SEP + token + SEP);
        StringBuffer buf = new StringBuffer ();
        if (index >= 0) {
            buf.append (prop.substring (0, index));
            buf.append (prop.substring (index + SEP.length () + token.length ()));
        } else {
            // token not present: keep the existing value
            buf.append (prop);
        }
        setProperty (key, buf.toString ());
    }

    /**
     * Saves the whole file and fires an event only when the value really changes: setting "x" over
     * "x" does nothing, while null over "x" or "x" over null counts as a change. Listeners run
     * after the save and while this lock is held.
     */
    public synchronized Object setProperty (String key, String value) {
        Object oldVal = super.setProperty (key, value);

        if (oldVal == null && value != null || oldVal != null && !oldVal.equals(value)) {
            save ();
            fireChangeEvent (key, oldVal, value);
        }

        return oldVal;
    }

    /**
     * Goes through setProperty with null, so the change is saved and announced like any other.
     */
    public String removeProperty(String key)
    {
        return (String)setProperty(key, null);
    }

    /**
     * Sets a serialized object onto the given key.
     */
    public Object setObjectProperty (String key, Serializable val)
            throws IOException, ClassNotFoundException {
        // A null value clears the key and still returns the decoded old value.
        if (val == null) {
            return decode ((String)setProperty (key, null));
        }

        // Serializes the value and stores it as Base16 text, two characters per byte; the result
        // is the previous value decoded back into an object, or null if there was none.
        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        ObjectOutputStream oos = new ObjectOutputStream (baos);
        oos.writeObject (val);
        oos.close ();

        baos.close ();
        byte[] bytes = baos.toByteArray ();
        return decode ((String)setProperty (key, Base16Encoder.encode (bytes)));
    }

    /**
     * Returns the deserialized property of the given key.
     */
    public Object getObjectProperty (String key)
            throws IOException, ClassNotFoundException {
        // Decodes on every call, so each read deserializes a new object; a missing or blank value
        // gives null.
        return decode (getProperty (key));
    }

    /**
     * Removes the property at the given key, returning the stored value.
     */
    public Object removeObjectProperty (String key)
            throws IOException, ClassNotFoundException {
        return setObjectProperty (key, null);
    }

    /**
     * Reverses setObjectProperty: Base16 text back to bytes, then a single readObject; blank text
     * means no stored object.
     */
    private Object decode (String encodedBytes)
            throws IOException, ClassNotFoundException {
        if (encodedBytes == null || encodedBytes.trim ().length () == 0) return null;

        ByteArrayInputStream bais = new ByteArrayInputStream (Base16Encoder.decode (encodedBytes));
        ObjectInputStream oin = new ObjectInputStream (bais);
        return oin.readObject ();
    }

    /**
     * One event object is shared by all listeners, which are called in the order they were added.
     */
    protected void fireChangeEvent (String property, Object oldVal, Object newVal) {

        PropertyChangeEvent pce = new PropertyChangeEvent (this, property, oldVal, newVal);
        for (Iterator i = _listeners.iterator(); i.hasNext();) {
            ((PropertyChangeListener)i.next()).propertyChange (pce);
        }
    }

    public synchronized void addChangeListener (PropertyChangeListener listener) {
        if (!_listeners.contains (listener)) _listeners.add (listener);
    }

    public synchronized boolean removeChangeListener (PropertyChangeListener listener) {
        return _listeners.remove (listener);
    }

    /**
     * Deletes any existing file and writes all properties anew under the header; an IOException
     * becomes an IdeException, so a failed write surfaces from setProperty.
     */
    private void save () {
        try {
            if (_file.exists ()) _file.delete ();
            OutputStream os = new BufferedOutputStream (new FileOutputStream (_file));
            try {
                store (os, _header);
                os.flush ();
            } finally {
                os.close ();
            }
        } catch (IOException ioe) { throw new IdeException (ioe); }
    }

    /**
     * A missing file means nothing to read; read errors are wrapped in IdeException and so escape
     * the constructor.
     */
    private void load () {
        if (!_file.exists ()) return;
        try {
         InputStream is = new BufferedInputStream (new FileInputStream (_file));
         try {
             load (is);
         } finally {
             is.close ();
         }
        } catch (IOException ioe) { throw new IdeException (ioe); }
    }

    public static Storage forClass (Class c) {
        return forName (c.getName ());
    }

    /**
     * Returns the cached instance when there is one; otherwise builds it from ROOT/name.storage
     * with the name as header, so forClass for WindowManager uses
     * com.belridex.ide.util.WindowManager.storage. Throws IllegalStateException until initialize
     * has set the root.
     */
    private static Storage forName (String name) {
        if (ROOT == null) throw new IllegalStateException ("initialize");
        Storage storage = (Storage)_storages.get (name);
        if (storage != null) return storage;

        File f = new File (ROOT, name + EXT);
        storage = new Storage (f, name);
        _storages.put (name, storage);
        return storage;
    }

    /**
     * For each file ending in .storage in the old directory, reads it with no header, strips the
     * extension to get the storage name, and copies every property into that storage under the
     * current root, saving the target for each value that differs. Needs initialize first; a
     * missing old directory only prints a note and returns.
     */
    public static void migrate (String oldDir) throws IOException {
        File old = new File (oldDir);

        if (!old.exists ()) {
            System.out.println ("no old");
            return;
        }

        File[] files = old.listFiles (new FileFilter () {
                public boolean accept (File f) {
                    return f.isFile () && f.getName ().endsWith (EXT);
                }
            });

        for (int i = 0; i < files.length; i++) {
            System.out.println("Files:" + files[i]);
            Storage oldStorage = new Storage (files[i], null);
            Storage newStorage = forName (files[i].getName ().substring (0,
                files[i].getName ().length () - EXT.length ()));
            
            for (Enumeration e = oldStorage.propertyNames (); e.hasMoreElements (); ) {
                String prop = e.nextElement ().toString ();
                newStorage.setProperty (prop, oldStorage.getProperty (prop));
            }            
        }
    }
}
