/*
 * Sets the contract for views of a query: its SQL, Java or XML form, its results, and listeners
 * notified of property changes.
 */
package kodo.ide.browser;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Map;

import org.apache.openjpa.kernel.Query;

public interface QueryConsumer {
    public Collection getResults();
    public void showQuery(String[] sql);
    public void showJava(Query q, Map parameterValues);
    public void showXML(String name, Query q, Map parameterValues);
    public void setResults(Query q, Map parameterValues);
    public void addPropertyChangeListener(PropertyChangeListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);
}
