package kodo.ide.query;

import kodo.ide.browser.QueryBrowser;
import kodo.ide.browser.SampleUnit;

import org.apache.openjpa.util.MultiLoaderClassResolver;

/**
 * Test fixture: a query browser on the sample unit (see SampleUnit).
 */
public class BrowserFixture
{
    /** A query browser on the sample unit, wired as QueryBrowser.main does. */
    public static QueryBrowser browser()
        throws Exception
    {
        return new QueryBrowser(SampleUnit.factory(), new MultiLoaderClassResolver(
            new ClassLoader[]{ QueryBrowser.class.getClassLoader() }));
    }
}
