/*
 * Converts between plain objects and org.json values by reflecting over each class's declared
 * fields and matching field names to JSON keys. make walks an object's fields and builds a
 * JSONObject. It turns arrays and ArrayLists into JSONArrays and recurses into any other field
 * type. parse goes the other way: for each field whose name is a key, it reads the value according
 * to the field's type. It fills nested objects and list elements by creating instances and parsing
 * into them, and it logs and skips any field that fails. The get*Array helpers copy JSONArrays
 * into typed Java arrays for parse.
 */
package app.net.query;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 객체 필드와 JSON 사이의 변환
 * 
 */
public class JsonUtil {
	
	
	/**
	 * Reads only fields declared on the object's own class, not inherited ones; each field name
	 * maps to its converted value.
	 */
	public static JSONObject make(Object o) throws IllegalAccessException, JSONException{
		Class<? extends Object> clazz = o.getClass();
		Field[] fields = clazz.getDeclaredFields();
		
		JSONObject root = new JSONObject();
		
		for (int i = 0; i < fields.length; i++) {
			
			String fieldName = fields[i].getName();
			Class<?> fieldType = fields[i].getType();
			// Lets private fields be read.
			fields[i].setAccessible(true);
			Object value = fields[i].get(o);
			
			if (value == null) continue;//null 은 계산하지 않음
			
			// Strings and scalar types need no conversion and are put as they are.
			if(fieldType.equals(String.class) || fieldType.equals(int.class) || fieldType.equals(Integer.class) || fieldType.equals(long.class) || fieldType.equals(Long.class) || fieldType.equals(double.class) || fieldType.equals(Double.class) || fieldType.equals(boolean.class) || fieldType.equals(Boolean.class)){//기본타입만		
		
			}else if(fieldType.equals(String[].class)){
				JSONArray array = new JSONArray();
				String[] temp = (String[]) value;
				for (int j = 0; j < temp.length; j++) {
					array.put(j, temp[j]);
				}
				value = array;
			}else if(fieldType.equals(int[].class) || fieldType.equals(Integer[].class)){
				JSONArray array = new JSONArray();
				// Array reads the primitive and the boxed array alike.
				for (int j = 0; j < Array.getLength(value); j++) {
					array.put(j, Array.get(value, j));
				}
				value = array;
			}else if(fieldType.equals(long[].class) || fieldType.equals(Long[].class)){
				JSONArray array = new JSONArray();
				for (int j = 0; j < Array.getLength(value); j++) {
					array.put(j, Array.get(value, j));
				}
				value = array;
			}else if(fieldType.equals(double[].class) || fieldType.equals(Double[].class)){
				JSONArray array = new JSONArray();
				for (int j = 0; j < Array.getLength(value); j++) {
					array.put(j, Array.get(value, j));
				}
				value = array;
			}else if(fieldType.equals(boolean[].class) || fieldType.equals(Boolean[].class)){
				JSONArray array = new JSONArray();
				for (int j = 0; j < Array.getLength(value); j++) {
					array.put(j, Array.get(value, j));
				}
				value = array;
			}else if(fieldType.equals(ArrayList.class)){
				JSONArray array = new JSONArray();
				ArrayList<?> temp = (ArrayList<?>) value;
				for (int j = 0; j < temp.size(); j++) {
					// Each element becomes a nested JSONObject built by make.
					array.put(j, make(temp.get(j)));
				}
				value = array;
			}else{
				// Any other type is treated as a nested object and converted recursively.
				value = make(value);
			}
			
			root.put(fieldName, value);
		}		
		
		return root;
	}
	
	public static void parse(Object object, String json)  throws JSONException{
		// Throws JSONException when the text is not a JSON object; errors on single fields later
		// are only logged.
		parse(object, new JSONObject(json));
	}
	
	/**
	 * Fills matching fields of an existing object in place. Keys with no matching field are
	 * ignored, and fields with no key keep their values.
	 */
	public static void parse(Object object, JSONObject json){
		
		Class<? extends Object> clazz = object.getClass();
		Field[] fields = clazz.getDeclaredFields();
		
		for (int i = 0; i < fields.length; i++) {
			
			String fieldName = fields[i].getName();
			// Skips synthetic fields whose names start with this, such as the outer-instance
			// reference of an inner class.
			if(fieldName.startsWith("this")) continue;
			
			if(json.has(fieldName)==false) continue;
			
			Class<?> fieldType = fields[i].getType();
			// Needed so private fields can be set.
			fields[i].setAccessible(true);
			
			//get String
			if(fieldType.equals(String.class)){
				try{
					fields[i].set(object, json.getString(fieldName));
				}catch (Exception e) {
					e.printStackTrace();
				}
			//get ArrayList
			}else if(fieldType.equals(ArrayList.class)){
				try{
					JSONArray jsonArrayList = json.getJSONArray(fieldName);
					
					int len = jsonArrayList.length();
					
					// The element class comes from the field's generic type, so the field must be
					// declared with a type argument such as ArrayList<Item>. A raw ArrayList fails
					// the cast, and the failure is logged.
					Class<?> entity = (Class<?>)((ParameterizedType)fields[i].getGenericType()).getActualTypeArguments()[0];
					
					// 리스트 요소는 "add_필드명" 메서드로 추가
					String addFieldName = "add_"+fieldName;					
					Method method = null;
					// The list is filled through a method on the object's own class named add_
					// plus the field name, taking one element; the field itself is never assigned
					// here.
					method = object.getClass().getDeclaredMethod(addFieldName, new Class[] { entity } );
					method.setAccessible(true);
					
					for (int j = 0; j < len; j++) {
						// Each element needs a no-argument constructor and must be a JSON object.
						// It is parsed recursively before being passed to the add method.
						Object instance = entity.newInstance();
						parse(instance, jsonArrayList.getJSONObject(j));
						method.invoke(object, new Object[]{ instance });					
					}
				}catch (Exception e) {
					e.printStackTrace();
				}				
			//get Int 
			}else if(fieldType.equals(int.class) || fieldType.equals(Integer.class)){
				try{		
					// The typed getters throw when the value cannot be coerced, and the catch
					// leaves the field unchanged; the same holds for each branch below.
					fields[i].set(object, json.getInt(fieldName));	
				}catch (Exception e) {
					e.printStackTrace();
				}
			//get Long
			}else if(fieldType.equals(long.class) || fieldType.equals(Long.class)){
				try{		
					fields[i].set(object, json.getLong(fieldName));	
				}catch (Exception e) {
					e.printStackTrace();
				}
			//get boolean
			}else if(fieldType.equals(boolean.class) || fieldType.equals(Boolean.class)){
				try{		
					fields[i].set(object, json.getBoolean(fieldName));	
				}catch (Exception e) {
					e.printStackTrace();
				}
			//get double
			}else if(fieldType.equals(double.class) || fieldType.equals(Double.class)){
				try{		
					fields[i].set(object, json.getDouble(fieldName));	
				}catch (Exception e) {
					e.printStackTrace();
				}
			//get jsonobject
			}else if(fieldType.equals(JSONObject.class)){
				try{		
					fields[i].set(object, json.getJSONObject(fieldName));	
				}catch (Exception e) {
					e.printStackTrace();
				}
			//get jsonarray
			}else if(fieldType.equals(JSONArray.class)){
				try{		
					fields[i].set(object, json.getJSONArray(fieldName));	
				}catch (Exception e) {
					e.printStackTrace();
				}
			//get object
			}else if(fieldType.equals(Object.class)){
				try{		
					// Stores the raw org.json value, which may be a String, a number, a Boolean, a
					// JSONObject, a JSONArray or JSONObject.NULL.
					fields[i].set(object, json.get(fieldName));	
				}catch (Exception e) {
					e.printStackTrace();
				}
			//get string array
			}else if(fieldType.equals(String[].class)){
				try{
					fields[i].set(object, getStringArray(json.getJSONArray(fieldName)));
				}catch (Exception e) {
					e.printStackTrace();
				}
			//get int array 			
			}else if(fieldType.equals(int[].class) || fieldType.equals(Integer[].class)){
				try{		
					fields[i].set(object, BeanJson.toFieldType(fieldType, getIntArray(json.getJSONArray(fieldName))));	
				}catch (Exception e) {
					e.printStackTrace();
				}
			//get long array
			}else if(fieldType.equals(long[].class) || fieldType.equals(Long[].class)){
				try{		
					fields[i].set(object, BeanJson.toFieldType(fieldType, getLongArray(json.getJSONArray(fieldName))));	
				}catch (Exception e) {
					e.printStackTrace();
				}
			//get double array
			}else if(fieldType.equals(double[].class) || fieldType.equals(Double[].class)){
				try{		
					fields[i].set(object, BeanJson.toFieldType(fieldType, getDoubleArray(json.getJSONArray(fieldName))));	
				}catch (Exception e) {
					e.printStackTrace();
				}
			//get boolean array
			}else if(fieldType.equals(boolean[].class) || fieldType.equals(Boolean[].class)){
				try{		
					fields[i].set(object, BeanJson.toFieldType(fieldType, getBooleanArray(json.getJSONArray(fieldName))));	
				}catch (Exception e) {
					e.printStackTrace();
				}
			//get other class
			}else{
				Object instance = null;
				try{					
					fieldType.getDeclaringClass();
					// The nested object is created with its no-argument constructor and filled by
					// a recursive parse before being assigned.
					instance = fieldType.cast(fieldType.newInstance());
					parse(instance, json.getJSONObject(fieldName));
					fields[i].set(object, instance);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Copies elements in order into an array of the same length; an empty JSONArray gives an empty
	 * array. The other helpers below follow the same pattern.
	 */
	public static String[] getStringArray(JSONArray jsonArray) throws JSONException{
		
		int temp = jsonArray.length();
		
		String[] result = new String[temp];
		
		for (int i = 0; i < result.length; i++) {
			result[i] = jsonArray.getString(i);
		}
		
		return result;
	}
	
	public static int[] getIntArray(JSONArray jsonArray) throws JSONException{
		
		int temp = jsonArray.length();
		
		int[] result = new int[temp];
		
		for (int i = 0; i < result.length; i++) {
			// An element that cannot be read as an int throws JSONException, which the calling
			// parse branch logs.
			result[i] = jsonArray.getInt(i);
		}
		
		return result;
	}
	
	public static long[] getLongArray(JSONArray jsonArray) throws JSONException{
		
		int temp = jsonArray.length();
		
		long[] result = new long[temp];
		
		for (int i = 0; i < result.length; i++) {
			result[i] = jsonArray.getLong(i);
		}
		
		return result;
	}
	
	public static double[] getDoubleArray(JSONArray jsonArray) throws JSONException{
		
		int temp = jsonArray.length();
		
		double[] result = new double[temp];
		
		for (int i = 0; i < result.length; i++) {
			result[i] = jsonArray.getDouble(i);
		}
		
		return result;
	}
	
	public static boolean[] getBooleanArray(JSONArray jsonArray) throws JSONException{
		
		int temp = jsonArray.length();
		
		boolean[] result = new boolean[temp];
		
		for (int i = 0; i < result.length; i++) {
			result[i] = jsonArray.getBoolean(i);
		}
		
		return result;
	}
	
}
