package kodo.ide.util;

import com.belridex.ide.util.TypeTransferable;

/**
 * Carries a dragged persistent instance (its type and identity) or a dragged field value (the
 * field's type and the value's text), typed by the class name so that {@link TypeTransferable}
 * drop targets of that type take it.
 */
public class PCTransferable
    extends TypeTransferable
{
    /**
     * @param fieldName the dragged field, or null for an instance; drop targets read only the
     * type and the value, so it is not kept
     */
    public PCTransferable(Class type, String identity, String fieldName)
    {
        super(type.getName(), identity);
    }
}
