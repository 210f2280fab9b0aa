// Stand-in for com.turingtechnologies.materialscrollbar.ICustomAdapter of the MaterialScrollBar
// library (not served by any registry here): an adapter that names each position for the indicator.
package com.turingtechnologies.materialscrollbar;

public interface ICustomAdapter {
    String getCustomStringForElement(int element);
}
