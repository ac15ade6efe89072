// Stand-in for WheelView (com.contrarywind.interfaces): an item that gives WheelView its own text.
package com.contrarywind.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}
