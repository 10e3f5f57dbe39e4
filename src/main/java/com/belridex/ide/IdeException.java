/*
 * Wraps failures of the IDE components in an unchecked exception; the constructors taking a
 * Localizer.Message use its getMessage text, alone or with a cause.
 */
package com.belridex.ide;

import org.apache.openjpa.lib.util.Localizer;

/**
 * Unchecked exception for errors in the IDE components.
 */
public class IdeException extends RuntimeException {

    public IdeException(Throwable cause) {
        super(cause);
    }

    public IdeException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public IdeException(Localizer.Message msg) {
        super(msg.getMessage());
    }

    public IdeException(Localizer.Message msg, Throwable cause) {
        super(msg.getMessage(), cause);
    }
}
