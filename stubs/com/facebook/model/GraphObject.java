// Stand-in for the Facebook SDK 3.x (com.facebook.model), a sign-in service not reachable here. A
// graph object is a view over a JSONObject; cast and the Factory build any GraphObject sub-interface
// (also ones the caller declares) as a java.lang.reflect.Proxy whose getXxx() reads property "xxx"
// (getFirstName reads "first_name").
package com.facebook.model;

import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public interface GraphObject {
	JSONObject getInnerJSONObject();

	Object getProperty(String propertyName);

	void setProperty(String propertyName, Object propertyValue);

	<T extends GraphObject> T cast(Class<T> graphObjectClass);

	final class Factory {
		public static <T extends GraphObject> T create(Class<T> graphObjectClass) {
			return create(new JSONObject(), graphObjectClass);
		}

		public static <T extends GraphObject> T create(final JSONObject json, Class<T> graphObjectClass) {
			InvocationHandler handler = (proxy, method, args) -> {
				String name = method.getName();
				if (method.getDeclaringClass() == Object.class) {
					if (name.equals("equals")) {
						return proxy == args[0];
					}
					return name.equals("hashCode") ? (Object) System.identityHashCode(proxy) : json.toString();
				}
				if (name.equals("getInnerJSONObject")) {
					return json;
				} else if (name.equals("setProperty")) {
					json.putOpt((String) args[0], args[1]);
					return null;
				} else if (name.equals("cast")) {
					return create(json, (Class<? extends GraphObject>) args[0]);
				}
				Object value = name.equals("getProperty") ? json.opt((String) args[0])
						: json.opt(name.substring(3).replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase());
				Class<?> type = method.getReturnType();
				if (value == null || value == JSONObject.NULL) {
					return null;
				} else if (value instanceof JSONObject && GraphObject.class.isAssignableFrom(type)) {
					return create((JSONObject) value, (Class<? extends GraphObject>) type);
				}
				return type == String.class ? value.toString() : value;
			};
			return graphObjectClass.cast(Proxy.newProxyInstance(graphObjectClass.getClassLoader(),
					new Class<?>[] { graphObjectClass }, handler));
		}
	}
}
