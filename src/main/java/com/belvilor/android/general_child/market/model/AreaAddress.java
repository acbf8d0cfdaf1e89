/*
 * Nested area data for a picker: each entry holds named cities, each city a list of area names,
 * and the picker shows only the entry's name.
 */
package com.belvilor.android.general_child.market.model;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class AreaAddress implements IPickerViewData {
    public String name;
    public List<CityBean> city;

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        public String name;
        public List<String> area;
    }
}
