/*
 * Builds a fixed toolbar holding a query validator followed by one button per controller action.
 * The validator is registered with the query builder to hear its query changes, and
 * setBrokerFactory passes a new factory on to it.
 */
package kodo.ide.query;

import com.belridex.ide.ui.swing.XToolBar;

import javax.swing.Action;
import javax.swing.JComponent;

import org.apache.openjpa.kernel.BrokerFactory;

public class QueryBrowserToolBar
    extends XToolBar
{
    private final QueryValidator _validator;

    public QueryBrowserToolBar(BrokerFactory factory, QueryBuilder builder,
        QueryController controller)
    {
        super();
        setFloatable(false);

        add(_validator = new QueryValidator(factory));
        builder.addQueryProviderListener(_validator);

        // tie toolbar instances to actions
        Action[] actions = controller.getActions();
        // A null action array leaves only the validator; concatenating with "" turns a missing
        // NAME into the text null.
        for (int i = 0; actions != null && i < actions.length; i++)
            add(actions[i]).setToolTipText("" + actions[i].getValue(Action.NAME));
    }

    public void setBrokerFactory(BrokerFactory factory)
    {
        _validator.setBrokerFactory(factory);
    }
}
