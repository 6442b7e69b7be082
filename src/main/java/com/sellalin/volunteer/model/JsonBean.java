package com.sellalin.volunteer.model;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * One province of assets/province.json: its name and its cities, each city with its districts.
 * Java, so callers read the fields both as nullable ({@code cityList?.size!!}) and as non-null
 * ({@code p.cityList.forEach}), and the picker text both as {@code pickerViewText} and
 * {@code getPickerViewText()}.
 */
public class JsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> cityList;

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    // The province name is what the picker shows.
    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {

        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
