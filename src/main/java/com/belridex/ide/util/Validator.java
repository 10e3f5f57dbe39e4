/*
 * Declares one validation check that reports failure by throwing ValidationException, which can
 * name the Swing component whose input failed so a caller can point the user at it; with the
 * message-only constructor that component is null.
 */
package com.belridex.ide.util;

import com.belridex.ide.IdeException;

import javax.swing.JComponent;

import org.apache.openjpa.lib.util.Localizer;

/**
 *  Interface to facilitate validation, and provide a specialized
 *  exception to store relevant errors.
 */
public interface Validator 
{
    public static class ValidationException extends IdeException
    {
      private JComponent failedComponent;

      public ValidationException(Localizer.Message msg) {
        this(msg, null);
      }

      public ValidationException(Localizer.Message msg, JComponent failed) {
        super(msg);
        this.failedComponent = failed;
      }
        
      public JComponent getFailedComponent() {
        return failedComponent;
      }
    }
    
    public void doValidation()
	throws ValidationException;
}
