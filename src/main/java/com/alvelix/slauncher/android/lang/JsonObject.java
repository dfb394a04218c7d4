/*
 * Converts between org.json values, Java maps and the tunnel's "name:(json)" text form.
 * getJsonObject parses one JSON value of any type. The two toString overloads produce the named
 * wrapper from a JSONObject or a map. In the map form, nested TunnelTransmittable values are
 * embedded through their own tunnel strings, which carry their own name prefix. createMap and
 * createJson copy key/value pairs one level deep in each direction.
 */
package com.alvelix.slauncher.android.lang;

import com.alvelix.slauncher.data.TunnelTransmittable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonObject {
  
  public static Object getJsonObject(String strData) throws JSONException {
    JSONTokener jToken = new JSONTokener(strData);
    // nextValue returns whichever value the text starts with: JSONObject, JSONArray, String,
    // Boolean, Number or JSONObject.NULL.
    return jToken.nextValue();    
  }  
 

  public static String toString(String name, JSONObject jsonObject) {
    return name + ":(" + jsonObject.toString() + ")";
  }
  
  public static String toString(String name, Map<String, Object> map) {
    String result = name + ":({";
    boolean firstTime = true;    
    // Builds the object text by hand, inserting a comma before every entry except the first, so
    // entry order follows the map's iteration order.
    for (Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry<String, Object> item = iterator.next();
      if (firstTime) {
        firstTime = false;
      } else {
        result += ",";
      }      
      result += JSONObject.quote(item.getKey());      
      result += ":";
      Object value = item.getValue();
      if (value instanceof TunnelTransmittable) {
        result += ((TunnelTransmittable)value).toJsonStringForTunnel();
      } else if (value instanceof JSONArray) {
        result += value.toString();
      } else {
        // Any other value is quoted as a string, so the integer 5 is written as "5" rather than 5.
        result += JSONObject.quote(value != null ? value.toString() : null);
      }
    }
    result += "})";
    return result;
  }

  public static Map<String, Object> createMap(JSONObject jsonObject) throws JSONException {
    HashMap<String, Object> result = new HashMap<String, Object>();
    for (Iterator<?> it = jsonObject.keys(); it.hasNext(); ) {
      String key = (String)it.next();
      // Nested JSONObject and JSONArray values are stored as they are, not converted to maps.
      result.put(key, jsonObject.get(key));
    }
    return result;
  }

  public static JSONObject createJson(Map<String, String> params) throws JSONException {
    JSONObject json = new JSONObject();
    for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<String, String> e = it.next();
      json.put(e.getKey(), e.getValue());
    }
    return json;
  }
}
