// Stand-in for the unserved MPAndroidChart library: turns a drawn value into its text.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
