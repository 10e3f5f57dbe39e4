package kodo.ide.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belridex.ide.ui.Gui;

import java.awt.Color;
import java.util.Collection;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import kodo.ide.browser.SampleUnit;
import kodo.ide.query.QueryBuilder.QueryBuilderData;

import org.apache.openjpa.kernel.Broker;
import org.apache.openjpa.kernel.Query;
import org.junit.Test;

/**
 * The query builder's fields, in a query browser on the sample unit.
 */
public class QueryBuilderTest
{
    /** The candidate field completes a registered class name and is red while it names none. */
    @Test(timeout = 60000)
    public void candidateFieldCompletesAndColours()
        throws Exception
    {
        QueryBuilder builder = BrowserFixture.browser().getQueryBuilder();
        final JTextField field = (JTextField) Gui.find(builder, JTextField.class, null);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.replaceSelection("sample.Emp");
            }
        });
        Gui.drain();
        assertEquals("sample.Employee", field.getText());
        assertEquals(Color.black, field.getForeground());

        field.setText("sample.Nobody");
        assertEquals(Color.red, field.getForeground());
    }

    /**
     * Blank text selects every candidate, given text its own FROM; parameter values are converted
     * to the types the query gives them, and a value that can't be converted throws.
     */
    @Test(timeout = 60000)
    public void queryAndParameters()
        throws Exception
    {
        QueryBuilder builder = BrowserFixture.browser().getQueryBuilder();
        Broker broker = SampleUnit.factory().newBroker();
        try
        {
            builder.setQueryBuilderData(new QueryBuilderData("sample.Employee", " \n", null));
            assertEquals(3, ((Collection) builder.getQuery(broker, true).execute()).size());

            // the query's own FROM, not the candidate field, decides the results
            builder.setQueryBuilderData(new QueryBuilderData("sample.Employee",
                "SELECT d FROM Department d", null));
            Query q = builder.getQuery(broker, true);
            assertEquals("sample.Department", q.getCandidateType().getName());
            Collection depts = (Collection) q.execute();
            assertEquals(2, depts.size());
            assertEquals("sample.Department", depts.iterator().next().getClass().getName());

            builder.setQueryBuilderData(new QueryBuilderData("",
                "SELECT e FROM Employee e WHERE e.salary > :s AND e.name <> :n",
                new String[][]{ { "s", "5000" }, { "n", "Alice" } }));
            Map params = builder.getParameterMap(broker);
            assertEquals(new Double(5000), params.get("s"));
            assertEquals(1, ((Collection) builder.getQuery(broker, true).execute(params)).size());

            builder.setQueryBuilderData(new QueryBuilderData("",
                "SELECT e FROM Employee e WHERE e.id = ?1", new String[][]{ { "1", "x" } }));
            try
            {
                builder.getParameterMap(broker);
                fail();
            }
            catch (IllegalArgumentException e)
            {
                assertEquals("The value \"x\" of parameter \"1\" is not a long.", e.getMessage());
            }
        }
        finally
        {
            broker.close();
        }
    }
}
