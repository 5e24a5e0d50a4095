package com.sytadex.go.dynamicscreen.egg.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph API object over its JSON. Typed views (GraphUser, OpenGraphObject...) are interfaces whose
 * getters and setters Factory maps onto the JSON's properties: getFirstName/setFirstName use
 * "first_name" (camel case to lower case with underscores) unless {@link PropertyName} names the
 * property; a getter marked {@link CreateGraphObject} adds an empty object under its name when
 * there is none.
 */
public interface GraphObject {

	/**
	 * The raw value, as the JSON holds it (a String, Number, Boolean, JSONObject or JSONArray), or
	 * null.
	 */
	Object getProperty(String propertyName);

	/**
	 * A GraphObject is stored as its JSON; a value the JSON cannot hold (a Uri...) as its text.
	 */
	void setProperty(String propertyName, Object propertyValue);

	JSONObject getInnerJSONObject();

	final class Factory {

		private Factory() {
		}

		/**
		 * A view of the JSON as the interface; changes go to the same JSON.
		 */
		public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
			return graphObjectClass.cast(Proxy.newProxyInstance(graphObjectClass.getClassLoader(),
					new Class<?>[] { graphObjectClass }, new Handler(json)));
		}

		static <T extends GraphObject> T create(Class<T> graphObjectClass) {
			return create(new JSONObject(), graphObjectClass);
		}

		private static final class Handler implements InvocationHandler {
			private final JSONObject json;

			Handler(JSONObject json) {
				this.json = json;
			}

			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				int argCount = args == null ? 0 : args.length;
				if (method.getDeclaringClass() == Object.class) {
					if (name.equals("equals")) {
						return args[0] != null && Proxy.isProxyClass(args[0].getClass())
								&& Proxy.getInvocationHandler(args[0]) instanceof Handler
								&& ((Handler) Proxy.getInvocationHandler(args[0])).json == json;
					} else if (name.equals("hashCode")) {
						return json.hashCode();
					}
					return "GraphObject" + json.toString();
				}
				if (method.getDeclaringClass() == GraphObject.class) {
					if (name.equals("getProperty")) {
						Object value = json.opt((String) args[0]);
						return value == JSONObject.NULL ? null : value;
					} else if (name.equals("setProperty")) {
						put((String) args[0], args[1]);
						return null;
					}
					return json;
				}
				if (name.startsWith("get") && argCount == 0) {
					String key = propertyName(method, name.substring(3));
					Object value = json.opt(key);
					if (value == JSONObject.NULL) {
						value = null;
					}
					Class<?> type = method.getReturnType();
					if (value == null && method.getAnnotation(CreateGraphObject.class) != null) {
						key = method.getAnnotation(CreateGraphObject.class).value();
						value = new JSONObject();
						json.put(key, value);
					}
					return convert(value, type);
				}
				if (name.startsWith("set") && argCount == 1) {
					put(propertyName(method, name.substring(3)), args[0]);
					return null;
				}
				throw new UnsupportedOperationException(method.toString());
			}

			private void put(String key, Object value) throws JSONException {
				if (value instanceof GraphObject) {
					value = ((GraphObject) value).getInnerJSONObject();
				} else if (value != null && !(value instanceof String || value instanceof Number
						|| value instanceof Boolean || value instanceof JSONObject || value instanceof org.json.JSONArray)) {
					value = value.toString();
				}
				json.put(key, value);
			}

			@SuppressWarnings("unchecked")
			private static Object convert(Object value, Class<?> type) {
				if (value == null) {
					return type == boolean.class ? Boolean.FALSE : null;
				}
				if (GraphObject.class.isAssignableFrom(type) && value instanceof JSONObject) {
					return create((JSONObject) value, (Class<? extends GraphObject>) type);
				}
				if (type == String.class) {
					return value.toString();
				}
				if (type == boolean.class || type == Boolean.class) {
					return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
				}
				return type.cast(value);
			}

			private static String propertyName(Method method, String camelName) {
				PropertyName propertyName = method.getAnnotation(PropertyName.class);
				if (propertyName != null) {
					return propertyName.value();
				}
				StringBuilder key = new StringBuilder();
				for (int i = 0; i < camelName.length(); i++) {
					char c = camelName.charAt(i);
					if (Character.isUpperCase(c)) {
						if (i > 0) {
							key.append('_');
						}
						key.append(Character.toLowerCase(c));
					} else {
						key.append(c);
					}
				}
				return key.toString().toLowerCase(Locale.US);
			}
		}
	}
}
