package kodo.ide.query;

import com.belridex.ide.IdeConstants;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.openjpa.kernel.Query;

/**
 * Writes Java code that runs a query through the JPA API, with its parameter values, for the
 * reader to paste into an application.
 */
public class QueryCodeGenerator
{
    /**
     * A method that creates the query from its text on an EntityManager, sets each entry of
     * <code>params</code> (named or positional) and returns the result list.
     */
    public static StringBuffer getCode(Query q, Map params)
    {
        StringBuffer code = new StringBuffer();
        code.append("import java.util.List;").append(IdeConstants.LINE_SEP);
        code.append("import javax.persistence.EntityManager;").append(IdeConstants.LINE_SEP);
        code.append("import javax.persistence.Query;").append(IdeConstants.LINE_SEP)
            .append(IdeConstants.LINE_SEP);
        code.append("// Runs the query on ").append(q.getCandidateType().getName())
            .append('.').append(IdeConstants.LINE_SEP);
        code.append("public List runQuery(EntityManager em)").append(IdeConstants.LINE_SEP);
        code.append("{").append(IdeConstants.LINE_SEP);
        code.append("    Query query = em.createQuery(")
            .append(literal(q.getQueryString())).append(");").append(IdeConstants.LINE_SEP);
        if (params != null)
        {
            for (Iterator i = params.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry e = (Map.Entry) i.next();
                code.append("    query.setParameter(").append(literal(e.getKey()))
                    .append(", ").append(literal(e.getValue())).append(");")
                    .append(IdeConstants.LINE_SEP);
            }
        }
        code.append("    return query.getResultList();").append(IdeConstants.LINE_SEP);
        code.append("}").append(IdeConstants.LINE_SEP);
        return code;
    }

    /**
     * The Java expression of a value: strings and characters quoted, numbers with their type,
     * other objects by their text.
     */
    private static String literal(Object val)
    {
        if (val == null)
            return "null";
        if (val instanceof String)
            return "\"" + StringEscapeUtils.escapeJava((String) val) + "\"";
        if (val instanceof Character)
            return "'" + (val.equals(new Character('\''))
                ? "\\'" : StringEscapeUtils.escapeJava(val.toString())) + "'";
        if (val instanceof Long)
            return val + "L";
        if (val instanceof Float)
            return val + "F";
        if (val instanceof Double)
            return val + "D";
        if (val instanceof Short || val instanceof Byte)
            return "new " + val.getClass().getName() + "((" + val.getClass()
                .getSimpleName().toLowerCase() + ") " + val + ")";
        if (val instanceof Integer || val instanceof Boolean)
            return val.toString();
        return "/* " + val.getClass().getName() + " */ " + literal(val.toString());
    }
}
