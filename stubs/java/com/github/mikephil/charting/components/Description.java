// Stand-in for the unserved MPAndroidChart library: the chart description (the app only switches it off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
