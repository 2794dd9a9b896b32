/*
 * Maps between plain objects and org.json values by reflection over each class's declared fields,
 * using the field name as the JSON key. make walks the fields of an object and builds a
 * JSONObject. Scalars and strings are copied, arrays become JSONArrays, and any other value is
 * converted by calling make on it again. parse goes the other way: for each field whose name is a
 * key in the JSON, it picks a branch by the field's declared type. It uses the typed array
 * readers, plus toFieldType for boxed arrays, and recurses into nested objects and ArrayList
 * elements. A failure on one field is printed and that field is skipped.
 */
package app.net.query;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeanJson {
	/**
	 * Reads each element by index with org.json's typed getter, so one element that cannot be read
	 * as the requested type throws JSONException and no array is returned; an empty JSONArray
	 * gives a zero-length array.
	 */
	public static boolean[] getBooleanArray(JSONArray array) throws JSONException{
		int count = array.length();
		
		boolean[] values = new boolean[count];
		for (int i=0; i<count; i++){
			values[i] = array.getBoolean(i);
		}
		return values;
	}
	
	public static double[] getDoubleArray(JSONArray array) throws JSONException{
		int count = array.length();
		
		double[] values = new double[count];
		for (int i=0; i<count; i++){
			values[i] = array.getDouble(i);
		}
		return values;
	}
	
	/**
	 * org.json's getInt takes any number or numeric string, and a fractional number such as 2.7 is
	 * truncated to 2.
	 */
	public static int[] getIntArray(JSONArray array) throws JSONException{
		int count = array.length();
		
		int[] values = new int[count];
		for (int i=0; i<count; i++){
			values[i] = array.getInt(i);
		}
		return values;
	}
	
	public static long[] getLongArray(JSONArray array) throws JSONException{
		int count = array.length();
		
		long[] values = new long[count];
		for (int i=0; i<count; i++){
			values[i] = array.getLong(i);
		}
		return values;
	}
	
	public static String[] getStringArray(JSONArray array) throws JSONException{
		int count = array.length();
		
		String[] values = new String[count];
		for (int i=0; i<count; i++){
			values[i] = array.getString(i);
		}
		return values;
	}

	/**
	 * Gives the values in the field's array type: the primitive array itself, or a boxed copy for
	 * a field such as Integer[]. JsonUtil uses it too.
	 */
	static Object toFieldType(Class<?> type, Object values){
		// Example: type Integer[].class with values int[]{1, 2}; isInstance is false, so a new
		// Integer[2] is made and filled with the boxed values that Array.get returns. For
		// int[].class the same int[] comes straight back.
		if (type.isInstance(values)){
			return values;
		}
		int count = Array.getLength(values);
		Object boxed = Array.newInstance(type.getComponentType(), count);
		for (int i=0; i<count; i++){
			Array.set(boxed, i, Array.get(values, i));
		}
		return boxed;
	}

	/**
	 * 将Bean对象转换成JSON
	 */
	public static JSONObject make(Object bean) throws IllegalAccessException, JSONException{
		// Only fields declared on the object's own class are read; fields inherited from
		// superclasses are not included.
		Class<?> clazz = bean.getClass();
		Field[] fields = clazz.getDeclaredFields();
		
		JSONObject object = new JSONObject();
		for (Field field : fields){
			String name = field.getName();
			
			Class<?> type = field.getType(); // 得到field的类型，如int
			field.setAccessible(true);
			Object value = field.get(bean);
			// Null fields are left out entirely rather than written as JSON null.
			if (value != null){
				if (type.equals(String.class) || type.equals(int.class) || type.equals(Integer.class) || type.equals(long.class)
						|| type.equals(Long.class) || type.equals(double.class) || type.equals(Double.class) 
						|| type.equals(boolean.class) || type.equals(Boolean.class)){
					object.put(name, value);
				}
				else if (type.equals(String[].class)){
					JSONArray array = new JSONArray();
					String[] values = (String[])value;
					for (int i=0; i<values.length; i++){
						array.put(i, values[i]);
					}
					object.put(name, array);
				}
				else if (type.equals(int[].class) || type.equals(Integer[].class)){
					JSONArray array = new JSONArray();
					// Array reads the primitive and the boxed array alike.
					for (int i=0; i<Array.getLength(value); i++){
						array.put(i, Array.get(value, i));
					}
					object.put(name, array);
				}
				else if (type.equals(long[].class) || type.equals(Long[].class)){
					JSONArray array = new JSONArray();
					for (int i=0; i<Array.getLength(value); i++){
						array.put(i, Array.get(value, i));
					}
					object.put(name, array);
				}
				else if (type.equals(double[].class) || type.equals(Double[].class)){
					JSONArray array = new JSONArray();
					for (int i=0; i<Array.getLength(value); i++){
						array.put(i, Array.get(value, i));
					}
					object.put(name, array);
				}
				else if (type.equals(boolean[].class) || type.equals(Boolean[].class)){
					JSONArray array = new JSONArray();
					for (int i=0; i<Array.getLength(value); i++){
						array.put(i, Array.get(value, i));
					}
					object.put(name, array);
				}
				else if (type.equals(ArrayList.class)){
					// Each list element is converted with make, so the elements are treated as
					// objects whose own fields become a nested JSONObject.
					JSONArray array = new JSONArray();
					ArrayList<?> list = (ArrayList<?>)value;
					for (int i=0; i<list.size(); i++){
						array.put(i, make(list.get(i)));
					}
					object.put(name, array);
				}
				else{
					// Any type not matched above is converted by recursing, so a field holding
					// another object becomes a nested JSONObject keyed by the field name.
					object.put(name, make(value));
				}
			}
		}
		return object;
	}
	
	
	
	
	
	/**
	 * Malformed text makes the JSONObject constructor throw here, before any field is touched;
	 * this is unlike per-field failures, which parse only prints.
	 */
	public static void parse(Object bean, String s) throws JSONException{
		parse(bean, new JSONObject(s));
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void parse(Object bean, JSONObject json){
		// Fills an existing object in place rather than creating one, so fields with no matching
		// key keep whatever value they already held.
		Class<?> clazz = bean.getClass();
		Field[] fields = clazz.getDeclaredFields();
		
		for (Field field : fields){
			String name = field.getName(); // 得到field的名字，如shopId
			// Skips fields whose names begin with "this", such as the this$0 reference javac adds
			// to inner classes; any field with that prefix is skipped too.
			if (name.startsWith("this")){
				continue;
			}

			if (!json.has(name)){
				continue;
			}
			
			Class<?> type = field.getType(); // 得到field的类型，如int
			// Needed so private fields can be set.
			field.setAccessible(true);
			
			// Each branch sets the field and then continues; on an exception the stack trace is
			// printed and the field keeps its prior value, so one bad value never stops the
			// remaining fields.
			if (type.equals(String.class)){
				try {
					field.set(bean, json.getString(name));
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(ArrayList.class)){
				try {
					JSONArray array = json.getJSONArray(name);
					int count = array.length();
					
					// The element class comes from the declared generic type, so a field declared
					// as ArrayList<Item> yields Item.class; a raw ArrayList fails the cast and is
					// skipped.
					ParameterizedType pt = (ParameterizedType) field.getGenericType();  
					Class c = (Class) pt.getActualTypeArguments()[0];
					
		    		// Example: a field named items needs a method addItems(Item) declared on the
		    		// object's own class.
		    		String methodName = "add" + name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
		    		Method addMethod = bean.getClass().getDeclaredMethod(methodName, c);
		    		addMethod.setAccessible(true);

		    		for (int i=0; i<count; i++){
		    			// Every element needs a no-argument constructor, and every array entry
		    			// must be a JSON object, which is parsed recursively.
		    			Object element = c.newInstance();
		    			
						JSONObject elementJson = array.getJSONObject(i);
						parse(element, elementJson);
						
						// If a later element fails, the elements already added stay in the list.
						addMethod.invoke(bean, element);
		    		}
		    		
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			else if (type.equals(int.class) || type.equals(Integer.class)){
				try {
					field.set(bean, json.getInt(name));
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(long.class) || type.equals(Long.class)){
				try {
					field.set(bean, json.getLong(name));
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(boolean.class) || type.equals(Boolean.class)){
				try {
					field.set(bean, json.getBoolean(name));
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(double.class) || type.equals(Double.class)){
				try {
					field.set(bean, json.getDouble(name));
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(JSONObject.class)){
				try {
	    			field.set(bean, json.getJSONObject(name));
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(JSONArray.class)){
				try {
	    			field.set(bean, json.getJSONArray(name));
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(Object.class)){
				try {
	    			// Stores the raw org.json value, which may be a String, a Number, a Boolean, a
	    			// JSONObject or a JSONArray.
	    			field.set(bean, json.get(name));
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(String[].class)){
				try {
	    			field.set(bean, getStringArray(json.getJSONArray(name)));
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(int[].class) || type.equals(Integer[].class)){
				try {
	    			// getIntArray always yields int[], so for an Integer[] field toFieldType boxes
	    			// it into a new Integer[] first.
	    			field.set(bean, toFieldType(type, getIntArray(json.getJSONArray(name))));
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(long[].class) || type.equals(Long[].class)){
				try {
	    			field.set(bean, toFieldType(type, getLongArray(json.getJSONArray(name))));
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(double[].class) || type.equals(Double[].class)){
				try {
	    			field.set(bean, toFieldType(type, getDoubleArray(json.getJSONArray(name))));
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (type.equals(boolean[].class) || type.equals(Boolean[].class)){
				try {
	    			field.set(bean, toFieldType(type, getBooleanArray(json.getJSONArray(name))));
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				try {
					type.getDeclaringClass();
					// Needs an accessible no-argument constructor. The new instance is filled from
					// the nested JSON object and only then assigned, so a failure leaves the field
					// unchanged.
					Object nested = type.cast(type.newInstance());
					parse(nested, json.getJSONObject(name));

		    		field.set(bean, nested);
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
