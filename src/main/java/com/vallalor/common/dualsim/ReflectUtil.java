package com.vallalor.common.dualsim;

import java.lang.reflect.Field;

/**
 * Sets fields the platform does not expose, such as PhoneStateListener.mSubId.
 */
public class ReflectUtil {

	/**
	 * Sets the field named fieldName, declared in the object's class or one of its superclasses.
	 * Returns false when there is no such field or it cannot be set.
	 */
	public static boolean setFieldValue(Object object, String fieldName, Object value) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(object, value);
				return true;
			} catch (NoSuchFieldException e) {
				// Declared further up.
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
}
