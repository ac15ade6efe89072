// Stand-in for WheelView (com.contrarywind.listener): hears the item a WheelView settles on.
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
