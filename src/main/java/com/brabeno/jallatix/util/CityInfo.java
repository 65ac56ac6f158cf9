/*
 * Maps a lowercase pinyin city key to its Chinese city name, for example "wuhan" to 武汉市. Any
 * unmatched key falls back to 北京市.
 */
package com.brabeno.jallatix.util;

public class CityInfo {

	public static String ChangeCity(String city) {

		String cityChina;
		// A null city throws NullPointerException here.
		if (city.equals("wuhan")) {
			cityChina = "武汉市";
		}
		else if (city.equals("shanghai")) {
			cityChina = "上海市";
		} else if (city.equals("beijing")) {
			cityChina = "北京市";
		} else if (city.equals("guangzhou")) {
			cityChina = "广州市";
		} else if (city.equals("shenzhen")) {
			cityChina = "深圳市";
		} else if (city.equals("changsha")) {
			cityChina = "长沙市";
		} else if (city.equals("haerbin")) {
			cityChina = "哈尔滨市";
		} else if (city.equals("nanning")) {
			cityChina = "南宁市";
		} else if (city.equals("huanggang")) {
			cityChina = "黄冈市";
		} else {
			cityChina = "北京市";
		}
		return cityChina;
	}
}
