/*
 * Checks that FontFactory takes the default family name and the normal and big sizes from
 * localizer.properties beside the class. It also checks that fonts are cached, so the same family,
 * style and size return the same instance. plain() must equal getFont(null, PLAIN, NORMAL), and
 * the small size must give a different object.
 */
package com.belridex.ide.util;

import static org.junit.Assert.*;

import java.awt.Font;
import java.util.Properties;

import org.junit.Test;

public class FontFactoryTest
{
    @Test(timeout = 10000)
    public void fontsComeFromTheBundleAndAreShared()
        throws Exception
    {
        Properties bundle = new Properties();
        bundle.load(FontFactory.class.getResourceAsStream("localizer.properties"));
        Font plain = FontFactory.plain();
        assertEquals(bundle.getProperty("font-default").trim(), plain.getName());
        assertEquals(Font.PLAIN, plain.getStyle());
        assertEquals(Integer.parseInt(bundle.getProperty("font-normal")), plain.getSize());

        // The MONO bold big font must be the same instance that getFont returns for the same three
        // arguments.
        Font boldBig = FontFactory.getBoldBig(FontFactory.MONO);
        assertEquals(Font.BOLD, boldBig.getStyle());
        assertEquals(Integer.parseInt(bundle.getProperty("font-big")), boldBig.getSize());
        assertSame(boldBig, FontFactory.getFont(FontFactory.MONO, Font.BOLD, FontFactory.BIG));
        assertSame(plain, FontFactory.getFont(null, Font.PLAIN, FontFactory.NORMAL));
        assertNotSame(plain, FontFactory.getSmall(null));
    }
}
