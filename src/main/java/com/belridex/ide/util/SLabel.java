package com.belridex.ide.util;

/**
 * A form label with an optional description.
 */
public class SLabel {

    public String label;
    public String desc;

    public SLabel(String label, String desc) {
        this.label = label;
        this.desc = desc;
    }

    public String getLabel() {
        return label;
    }
}
