package com.elvodor.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch that the user flips by tapping; it starts off.
 */
public class ToggleButton extends Switch {

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isToggleOn() {
        return isChecked();
    }

    /**
     * This only turns the switch on. setChecked fires the checked-change listener whenever the
     * state changes.
     */
    public void setToggleOn() {
        setChecked(true);
    }
}
