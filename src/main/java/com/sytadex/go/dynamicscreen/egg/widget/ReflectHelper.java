package com.sytadex.go.dynamicscreen.egg.widget;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射帮助方法：查找并调用隐藏的方法、字段和构造函数。<br>
 * Lookups walk up the superclasses and make what they find accessible; a failed lookup or call
 * gives null.
 */
public class ReflectHelper {

	/**
	 * The method of cls (or of one of its superclasses) with exactly these parameter types; the
	 * object's own class is searched when cls is null.
	 */
	public static Method findMethod(Class<?> cls, Object obj, String name, Class<?>... parameterTypes) {
		for (Class<?> c = cls != null ? cls : obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name, parameterTypes);
				method.setAccessible(true);
				return method;
			} catch (Exception e) {
				// look in the superclass
			}
		}
		return null;
	}

	public static Object invoke(Object receiver, Method method, Object... args) {
		if (method == null) {
			return null;
		}
		try {
			return method.invoke(receiver, args);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object getField(String name, Class<?> cls, Object obj) {
		Field field = findField(name, cls);
		if (field == null) {
			return null;
		}
		try {
			return field.get(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void setField(String name, Class<?> cls, Object obj, Object value) {
		Field field = findField(name, cls);
		if (field != null) {
			try {
				field.set(obj, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The constructor whose parameters accept these types in order; with no types, the class's
	 * first declared constructor, whatever its parameters.
	 */
	public static Constructor<?> findConstructor(Class<?> cls, Class<?>... parameterTypes) {
		for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
			Class<?>[] params = constructor.getParameterTypes();
			boolean match = parameterTypes.length == 0 || params.length == parameterTypes.length;
			for (int i = 0; match && parameterTypes.length > 0 && i < params.length; i++) {
				match = params[i].isAssignableFrom(parameterTypes[i]);
			}
			if (match) {
				constructor.setAccessible(true);
				return constructor;
			}
		}
		return null;
	}

	public static Object newInstance(Constructor<?> constructor, Object... args) {
		if (constructor == null) {
			return null;
		}
		try {
			return constructor.newInstance(args);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A value of the type for a constructor argument: the first field of src holding one, else
	 * the type's zero value (null for objects).
	 */
	public static Object getDefaultValue(Object src, Class<?> type) {
		for (Class<?> c = src.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && type.isAssignableFrom(field.getType())) {
					try {
						field.setAccessible(true);
						return field.get(src);
					} catch (Exception e) {
						// try the next field
					}
				}
			}
		}
		if (type == boolean.class) {
			return false;
		} else if (type == char.class) {
			return (char) 0;
		} else if (type == byte.class) {
			return (byte) 0;
		} else if (type == short.class) {
			return (short) 0;
		} else if (type == int.class) {
			return 0;
		} else if (type == long.class) {
			return 0L;
		} else if (type == float.class) {
			return 0f;
		} else if (type == double.class) {
			return 0d;
		}
		return null;
	}

	/**
	 * Copies the state of the parent's AttachInfo (every instance field) into the new one, so it
	 * stands for the same window.
	 */
	public static void injectAttachInfo(Object parentAttachInfo, Object attachInfo) {
		for (Class<?> c = parentAttachInfo.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					try {
						field.setAccessible(true);
						field.set(attachInfo, field.get(parentAttachInfo));
					} catch (Exception e) {
						// a final or inaccessible field keeps the constructor's value
					}
				}
			}
		}
	}

	private static Field findField(String name, Class<?> cls) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (Exception e) {
				// look in the superclass
			}
		}
		return null;
	}
}
