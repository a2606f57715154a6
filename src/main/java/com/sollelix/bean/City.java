/*
 * Builds City objects from an area reply: it parses the reply with Province.getProvinceList and
 * copies each area's id and name into a new City.
 */
package com.sollelix.bean;

import java.util.ArrayList;

/**
 * 城市 (the children of one province)
 */
public class City extends Province {

	/** Reads the area array of a reply as Province.getProvinceList does. */
	public static ArrayList<City> getCityList(String result) {
		ArrayList<City> list = new ArrayList<City>();
		for (Province area : getProvinceList(result)) {
			City item = new City();
			item.setAreaId(area.getAreaId());
			item.setAreaName(area.getAreaName());
			list.add(item);
		}
		return list;
	}
}
