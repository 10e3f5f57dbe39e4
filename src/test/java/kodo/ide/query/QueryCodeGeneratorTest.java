package kodo.ide.query;

import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import kodo.ide.browser.SampleUnit;

import org.apache.openjpa.kernel.Query;
import org.junit.Test;

/**
 * The Java code for a query: text and parameter values as Java literals.
 */
public class QueryCodeGeneratorTest
{
    @Test(timeout = 60000)
    public void literalsKeepTheirTypeAndEscapes()
        throws Exception
    {
        Query q = SampleUnit.query("Employee",
            "SELECT e FROM Employee e\nWHERE e.name = ?1 AND e.id = ?2");
        Map params = new LinkedHashMap();
        params.put(new Integer(1), "O'Neil \"Jr\"");
        params.put(new Integer(2), new Long(11));
        String code = QueryCodeGenerator.getCode(q, params).toString();

        assertTrue(code, code.contains("em.createQuery(\"SELECT e FROM Employee e\\n"
            + "WHERE e.name = ?1 AND e.id = ?2\");"));
        assertTrue(code, code.contains("query.setParameter(1, \"O'Neil \\\"Jr\\\"\");"));
        assertTrue(code, code.contains("query.setParameter(2, 11L);"));
        assertTrue(code, code.contains("return query.getResultList();"));
    }
}
