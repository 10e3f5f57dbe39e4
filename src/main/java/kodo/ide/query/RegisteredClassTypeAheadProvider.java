/*
 * Keeps a sorted set of names for every class registered with the persistence registry, filled
 * first from the types already registered and then kept current by a registration listener. The
 * same live set is handed to every type-ahead caller, so newly registered classes show up without
 * refreshing.
 */
package kodo.ide.query;

import com.belridex.ide.util.TypeAheadListener;

import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.openjpa.enhance.PCRegistry;

/**
 * Type-ahead provider for registered classes that updates when new
 * classes are added to the persistence registry.
 *
 */
class RegisteredClassTypeAheadProvider
    implements TypeAheadListener.TypeAheadProvider {
    private final SortedSet classNames;

    public RegisteredClassTypeAheadProvider() {
        // A synchronized view, so adds from the registration listener and reads by callers go
        // through one lock; callers that iterate should hold its lock.
        classNames = Collections.synchronizedSortedSet(new TreeSet());

        for (Iterator i = PCRegistry.getRegisteredTypes().iterator();
            i.hasNext();)
            classNames.add(((Class) i.next()).getName());

        PCRegistry.addRegisterClassListener(new PCRegistry.
            RegisterClassListener() {

            public void register(Class c) {
                if (c != null)
                    classNames.add(c.getName());
            }
        });
    }

    /**
     * The listener argument is ignored and the same live set is always returned, not a copy.
     */
    public SortedSet getCandidates(TypeAheadListener l) {
        return classNames;
    }
}
