/*
 * Loads ImageIcons from class-loader resources in the package of a given class, and caches them by
 * name. forClass() keeps one IconManager per Class in a map with weak keys, storing the class's
 * package name and loader. getIcon() then builds the resource path and caches the loaded icon.
 * store() can put an icon into the cache under any name.
 */
package com.belridex.ide.util;

import com.belridex.ide.IdeException;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.openjpa.lib.util.Localizer;
import org.apache.openjpa.lib.util.ReferenceHashMap;
import org.apache.openjpa.lib.util.ReferenceMap;

/**
 * Cache and utility for retrieving {@link ImageIcon}s. Manages multiple
 * loads for a given name of an icon for the scope of this manager.
 */
public class IconManager
{
    private static final Localizer _loc = Localizer.forPackage(IconManager.class);
    /**
     * Weak keys let the manager for a class be dropped once the Class is no longer strongly held.
     */
    private static final Map _managers = new ReferenceHashMap(ReferenceMap.WEAK, ReferenceMap.HARD);
    private final Map _icons = new HashMap();
    private ClassLoader _loader;
    private String _packageName;

    /**
     * A class name with no dot is used whole as the package, so its icons resolve under a folder
     * with that class's name.
     */
    private IconManager(String className, ClassLoader loader)
    {
        int index = className.lastIndexOf('.');
        if (index >= 0)
            _packageName = className.substring(0,index);
        else
            _packageName = className;

        _loader = loader;
    }

    /**
     * Only successful loads are cached, so after a failure the next call tries again.
     */
    public synchronized ImageIcon getIcon(String name)
    {
        ImageIcon icon = (ImageIcon) _icons.get(name);

        if (icon == null)
        {
            // For forClass(IconManager.class) and name open.png, the path is
            // com/belridex/ide/util/open.png.
            String path = _packageName.replace('.', '/') + '/' + name;
            try
            {
                icon = new ImageIcon(_loader.getResource(path));
                _icons.put(name, icon);
            }
            catch (Exception e)
            {
                // Any exception during loading is rethrown as IdeException, with the resolved path
                // in the message.
                throw new IdeException(_loc.get("icon-io", path, e), e);
            }
        }
        return icon;
    }

    /**
     * Replaces any cached icon of that name, and later getIcon calls return it without loading.
     */
    public synchronized void store(ImageIcon icon, String name)
    {
        _icons.put(name, icon);
    }

    // static

    public static synchronized IconManager forClass(Class c)
    {
        // Synchronized on the class, so concurrent callers share one manager per Class.
        IconManager mgr = (IconManager) _managers.get(c);
        if (mgr == null)
        {
            mgr = new IconManager(c.getName(), c.getClassLoader());
            _managers.put(c, mgr);
        }
        return mgr;
    }

    public static ImageIcon getIcon(Class c, String name)
    {
        return forClass(c).getIcon(name);
    }
}
