package kodo.beans;

/**
 * Reads one field of instances.
 */
public interface FieldAccessor
{
    public String getName();

    /**
     * The field's declared type.
     */
    public Class getType();

    public Object getValue(Object instance);
}
