/*
 * Tests Storage against a temporary root set once for the class. It covers per-class instances
 * that are shared, change events and persistence checked by reopening the file. It also covers
 * array properties, object properties, removal, and migration from an older directory. Array
 * values are stored as text with "!@!" after each item; for example, adding a and then b gives
 * "a!@!b!@!".
 */
package com.belridex.ide.util;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageTest
{
    private static File _root;

    /** Only for its name: the storage migrated from an old directory. */
    static class Migrated
    {
    }

    @BeforeClass
    public static void initialize()
        throws Exception
    {
        _root = Files.createTempDirectory("storage").toFile();
        Storage.initialize(_root);
    }

    @Test(timeout = 10000)
    public void propertiesPersistAndAnnounceChanges()
        throws Exception
    {
        Storage storage = Storage.forClass(StorageTest.class);
        assertSame(storage, Storage.forClass(StorageTest.class));
        final List events = new ArrayList();
        storage.addChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                events.add(e.getPropertyName() + "=" + e.getNewValue());
            }
        });
        storage.setProperty("name", "one");
        // Setting the same value again must fire nothing: the expected list holds "name=one" only
        // once.
        storage.setProperty("name", "one");
        storage.addArrayProperty("list", "a");
        storage.addArrayProperty("list", "b");
        storage.removeArrayProperty("list", "a");
        storage.addArrayProperty("list", "c");
        storage.setObjectProperty("obj", new ArrayList(Arrays.asList(new Object[]{ "x", Integer.valueOf(1) })));
        // Removing a from "a!@!b!@!" leaves "b!@!", and adding c gives "b!@!c!@!". The object
        // event's new value equals whatever getProperty returns for that key.
        assertEquals(Arrays.asList(new String[]{ "name=one", "list=a!@!", "list=a!@!b!@!",
            "list=b!@!", "list=b!@!c!@!", "obj=" + storage.getProperty("obj") }), events);

        // A new Storage over the file named after the class under the root must read back every
        // value written above.
        Storage reloaded = new Storage(new File(_root, StorageTest.class.getName() + ".storage"), "h");
        assertEquals("one", reloaded.getProperty("name"));
        assertEquals(Arrays.asList(new String[]{ "b", "c" }), Arrays.asList(reloaded.getArrayProperty("list")));
        assertEquals(Arrays.asList(new Object[]{ "x", Integer.valueOf(1) }), reloaded.getObjectProperty("obj"));
        // A missing array property yields an empty array rather than null.
        assertEquals(0, reloaded.getArrayProperty("none").length);
        // Removing "b" must remove only that item and leave "abc", whose text also contains a b.
        storage.addArrayProperty("abc", "abc");
        storage.addArrayProperty("abc", "b");
        storage.removeArrayProperty("abc", "b");
        assertEquals(Arrays.asList(new String[]{ "abc" }), Arrays.asList(storage.getArrayProperty("abc")));
    }

    @Test(timeout = 10000)
    public void removeObjectPropertyReturnsTheObject()
        throws Exception
    {
        // removeObjectProperty returns the stored object, returns null on a second call, and the
        // removal persists when the file is reopened.
        Storage storage = new Storage(new File(_root, "remove.storage"), "h");
        storage.setObjectProperty("recent", new ArrayList(Arrays.asList(new String[]{ "q" })));
        assertEquals(Arrays.asList(new String[]{ "q" }), storage.removeObjectProperty("recent"));
        assertNull(storage.getProperty("recent"));
        assertNull(storage.removeObjectProperty("recent"));
        assertNull(new Storage(new File(_root, "remove.storage"), "h").getProperty("recent"));
    }

    @Test(timeout = 10000)
    public void migrateCopiesOldStorageFiles()
        throws Exception
    {
        File old = Files.createTempDirectory("old").toFile();
        new Storage(new File(old, Migrated.class.getName() + ".storage"), "h").setProperty("k", "v");
        // The old directory's file is copied into the root, so forClass(Migrated) sees k=v;
        // migrating from a directory that does not exist must leave the root's listing unchanged.
        Storage.migrate(old.getPath());
        assertEquals("v", Storage.forClass(Migrated.class).getProperty("k"));
        List stored = Arrays.asList(_root.list());
        Storage.migrate(new File(old, "missing").getPath());
        assertEquals(stored, Arrays.asList(_root.list()));
    }
}
