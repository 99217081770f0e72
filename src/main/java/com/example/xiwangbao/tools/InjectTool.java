/*
 * Uses reflection to set each ViewInject-annotated field to the view found by that annotation's
 * id.
 */
package com.example.xiwangbao.tools;

import android.app.Activity;

import com.example.xiwangbao.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * 按ViewInject注解给activity的控件属性赋值
 */
public class InjectTool {

	/**
	 * 须在布局加载后调用
	 */
	public static void injectID(Activity activity) {
		try {
			// getDeclaredFields sees only the runtime class's own fields, so annotated superclass
			// fields stay unset.
			for (Field field : activity.getClass().getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					field.setAccessible(true);
					// Called before the layout is set, findViewById returns null and the fields
					// get null.
					field.set(activity, activity.findViewById(inject.id()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
