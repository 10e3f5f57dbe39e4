package kodo.ide.util;

import com.belridex.ide.util.TypeTransferable;

/**
 * Carries a dragged persistent instance (its type and identity) or a dragged field value (the
 * field's type, the value's text and the field name), typed by the class name so that
 * {@link TypeTransferable} drop targets of that type take it.
 */
public class PCTransferable
    extends TypeTransferable
{
    private final String _fieldName;

    /**
     * @param fieldName the dragged field, or null for an instance
     */
    public PCTransferable(Class type, String identity, String fieldName)
    {
        super(type.getName(), identity);
        _fieldName = fieldName;
    }

    public String getFieldName()
    {
        return _fieldName;
    }
}
