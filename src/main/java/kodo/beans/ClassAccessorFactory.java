package kodo.beans;

import org.apache.openjpa.kernel.Broker;

/**
 * Gives the accessor that reads the fields of a type's instances.
 */
public interface ClassAccessorFactory
{
    public ClassAccessor getClassAccessor(Class type, Broker broker);
}
