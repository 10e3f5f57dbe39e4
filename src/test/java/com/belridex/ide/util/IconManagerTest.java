/*
 * Checks that IconManager loads an icon from the resources beside a class and caches it. The
 * static getIcon and forClass(...).getIcon must return the same instance, and a missing resource
 * must throw IdeException with its path in the message.
 */
package com.belridex.ide.util;

import static org.junit.Assert.*;

import com.belridex.ide.IdeException;

import javax.swing.ImageIcon;

import org.junit.Test;

public class IconManagerTest
{
    @Test(timeout = 10000)
    public void loadsOnceAndCaches()
    {
        ImageIcon icon = IconManager.getIcon(IconManagerTest.class, "tiny.gif");
        // tiny.gif is a 1-pixel-wide fixture, so a width of 1 shows the real image was loaded.
        assertEquals(1, icon.getIconWidth());
        assertSame(icon, IconManager.forClass(IconManagerTest.class).getIcon("tiny.gif"));
    }

    @Test(timeout = 10000)
    public void missingIconFailsWithItsPath()
    {
        try
        {
            IconManager.getIcon(IconManagerTest.class, "missing.gif");
            fail();
        }
        catch (IdeException ie)
        {
            // The resource path is written with slashes under the class's package; the message is
            // also passed as the failure text so a mismatch shows what was reported.
            assertTrue(ie.getMessage(), ie.getMessage().indexOf("com/belridex/ide/util/missing.gif") >= 0);
        }
    }
}
