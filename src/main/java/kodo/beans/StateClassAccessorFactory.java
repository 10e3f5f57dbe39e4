package kodo.beans;

import org.apache.openjpa.kernel.Broker;
import org.apache.openjpa.meta.ClassMetaData;
import org.apache.openjpa.meta.FieldMetaData;

/**
 * Accessors of persistent types, from the type's metadata; values are read through each
 * instance's state manager, so fields not loaded yet are loaded by the broker.
 */
public class StateClassAccessorFactory
    implements ClassAccessorFactory
{
    public ClassAccessor getClassAccessor(Class type, Broker broker)
    {
        ClassMetaData meta = broker.getConfiguration()
            .getMetaDataRepositoryInstance().getMetaData
            (type, broker.getClassLoader(), true);
        FieldMetaData[] fmds = meta.getFields();
        final FieldAccessor[] accessors = new FieldAccessor[fmds.length];
        for (int i = 0; i < fmds.length; i++)
            accessors[fmds[i].getIndex()] = new StateFieldAccessor(fmds[i], broker);

        return new ClassAccessor() {
            public FieldAccessor[] getFieldAccessors()
            {
                return accessors;
            }
        };
    }

    /**
     * Reads a field through the broker's state manager of the instance.
     */
    private static class StateFieldAccessor
        implements FieldAccessor
    {
        private final FieldMetaData _fmd;
        private final Broker _broker;

        public StateFieldAccessor(FieldMetaData fmd, Broker broker)
        {
            _fmd = fmd;
            _broker = broker;
        }

        public String getName()
        {
            return _fmd.getName();
        }

        public Class getType()
        {
            return _fmd.getDeclaredType();
        }

        public Object getValue(Object instance)
        {
            return _broker.getStateManager(instance).fetch(_fmd.getIndex());
        }
    }
}
