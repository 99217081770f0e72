/*
 * Parses JSON into a bean with Gson, and flattens lists of beans into maps keyed by property name
 * for adapters.
 */
package com.example.xiwangbao.tools;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * json与bean的转换
 */
public class JsonDataToBeanTool {

	/**
	 * json转成bean
	 */
	public static <T> T getJsonDataToBean(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}

	/**
	 * bean列表转成map列表，供适配器使用。键为属性名，值取自getter，所以由bean推算出的值也在内
	 */
	public static <T> List<HashMap<String, Object>> beanToListmap(List<T> list, Class<T> clazz) {
		List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
		List<Method> getters = new ArrayList<Method>();
		// getMethods includes inherited public getters, so code, message and result also land in
		// every map; getClass, static and parameterized methods are skipped.
		for (Method method : clazz.getMethods()) {
			String name = method.getName();
			if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")
					&& method.getParameterTypes().length == 0
					&& !Modifier.isStatic(method.getModifiers())) {
				getters.add(method);
			}
		}
		try {
			for (T bean : list) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (Method getter : getters) {
					// Keys drop get and lowercase the first letter, so getOcurrIncome becomes
					// ocurrIncome and getTag becomes tag; a throwing getter aborts the whole call
					// as a RuntimeException.
					map.put(Tools.tofirstLowerCase(getter.getName().substring(3)), getter.invoke(bean));
				}
				mapList.add(map);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return mapList;
	}
}
