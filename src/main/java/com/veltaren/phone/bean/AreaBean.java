/*
 * Forms a tree: each area lists its sub-areas in childs, and the picker wheel is given only the
 * name, never the code.
 */
package com.veltaren.phone.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A province, city or district of the area list, with the areas under it. The wheel shows its
 * name.
 */
@Getter
@Setter
public class AreaBean implements IPickerViewData {
    private String code;
    private String name;
    private List<AreaBean> childs;

    @Override
    public String getPickerViewText() {
        return name;
    }
}
