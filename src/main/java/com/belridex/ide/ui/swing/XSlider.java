package com.belridex.ide.ui.swing;

import javax.swing.JSlider;

/**
 * Project-wide subclass of {@link JSlider}.
 */
public class XSlider extends JSlider {

    public XSlider(int min, int max) {
        super(min, max);
    }
}
