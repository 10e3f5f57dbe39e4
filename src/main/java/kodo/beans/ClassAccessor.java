package kodo.beans;

/**
 * Reads the fields of one type's instances.
 */
public interface ClassAccessor
{
    /**
     * The type's fields, indexed like their metadata (<code>FieldMetaData.getIndex()</code>).
     */
    public FieldAccessor[] getFieldAccessors();
}
