// Stand-in for MPAndroidChart (not served by any registry): the real names, only the members this app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
