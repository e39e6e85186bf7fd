// Stand-in for the unserved MPAndroidChart library: the chart legend (a colour swatch and label per data set).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
