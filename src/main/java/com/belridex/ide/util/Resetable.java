package com.belridex.ide.util;

/**
 * Something that can be put back into its initial state.
 */
public interface Resetable {

    public void reset();
}
