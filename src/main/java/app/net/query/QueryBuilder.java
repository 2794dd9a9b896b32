/*
 * Builds URL query strings in two ways. The static make methods read every declared field of an
 * object into name=value pairs. The other way is a per-thread instance: getInstance empties that
 * thread's list, add appends pairs, and build or buildAddAMP joins them with "&". Because the
 * instance is shared within a thread, one chain must be built before getInstance is called again
 * on that thread.
 */
package app.net.query;

import android.net.Uri;
import android.text.TextUtils;

import app.log.Logger2;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

/**
 * <b>description: </b><br>
 * 	一个“链接参数构造”的单例类。<br>
 * <b>Class Name: </b>QueryBuilder<br>
 */
public class QueryBuilder {
	
	// 单例: one per thread, since requests are prepared on the network thread while screens build
	// URLs on the UI thread, and a shared list would mix (or break) their parameters.
	private static final ThreadLocal<QueryBuilder> instance = ThreadLocal.withInitial(QueryBuilder::new);
	
	// 链接参数的集合
	private List<NameValuePair> pairs = new LinkedList<NameValuePair>();
	
	// 单例的构造方法
	private QueryBuilder(){
		
	}
	
	/**
	 * 获取单例
	 */
	public static QueryBuilder getInstance(){
		QueryBuilder builder = instance.get();
		// Clearing here drops pairs left from an earlier chain on this thread; it also empties any
		// builder reference obtained earlier on the same thread.
		builder.pairs.clear();
		return builder;
	}
	
	/**
	 * 根据一个bean对象生成URL查询
	 */
	public static String make(Object bean, String packageName){
		// Every field except those starting with "this" is included, and null becomes an empty
		// value. Example: id=5 and name=null give "id=5&name=". Any exception while reading fields
		// returns "" for the whole query.
		List<NameValuePair> pairs = new LinkedList<NameValuePair>();
		
		Field[] fields = bean.getClass().getDeclaredFields();
		
		try{
			for (Field field : fields){
				field.setAccessible(true);
				
				String name = field.getName(); // 得到field的名字，如shopId
				
				if (name.startsWith("this")){
					continue;
				}
				
				Object value = field.get(bean);
				
				Logger2.debug("pair: name=" + name + ", value=" + String.valueOf(value));
				
				if (value == null) {
					// 如果值为空，将取不到值
					pairs.add(new NameValuePair(name, ""));
				} else {
					pairs.add(new NameValuePair(name, String.valueOf(value)));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		StringBuffer buffer = new StringBuffer();
		for (NameValuePair nameValuePair : pairs) {
			buffer.append("&");
			buffer.append(nameValuePair.toString());
		}
		
		// Drops the "&" added before the first pair. No pairs gives "".
		return buffer.length() == 0 ? "" : buffer.substring(1);
	}
	
	/**
	 * 根据一个bean对象生成URL查询
	 */
	public static String make(Object bean, String packageName, boolean isEmpty){
		// When isEmpty is false, null fields are left out; when true, they appear as name=. An
		// empty String gives name= in either branch, so isEmpty only changes what happens to null
		// fields.
		List<NameValuePair> pairs = new LinkedList<NameValuePair>();

		Field[] fields = bean.getClass().getDeclaredFields();

		try{
			for (Field field : fields) {
				field.setAccessible(true);

				String name = field.getName(); // 得到field的名字，如shopId
				if (name.startsWith("this")) {
					continue;
				}

				Object value = field.get(bean);
				Class<?> type = field.getType();

				if (value == null) {
					// 如果值为空，将取不到值
					if (isEmpty) {
						pairs.add(new NameValuePair(name, ""));
					} else {
						continue;
					}
				} else {
					if (type.equals(String.class) && TextUtils.isEmpty((String)value) && isEmpty) {
						pairs.add(new NameValuePair(name, ""));
					} else {
						pairs.add(new NameValuePair(name, String.valueOf(value)));
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			return "";
		}
		
		StringBuffer buffer = new StringBuffer();
		
		for (NameValuePair nameValuePair : pairs){
			buffer.append("&");
			buffer.append(nameValuePair.toString());
		}
		
		return buffer.length() == 0 ? "" : buffer.substring(1);
	}
	
	/**
	 * 根据一个bean对象生成URL查询
	 */
	public static String make(String protocol, String host, String path, Object bean, String packageName){
		Uri uri = new Uri.Builder()
				.scheme(protocol)
				.authority(host)
				.path(path)
				.build();
				
		return uri.toString() + "?" + make(bean, packageName);
	}
	
	/**
	 * 向“链接参数构造”中添加一项
	 */
	public QueryBuilder add(String name, String value){
		// String.valueOf turns a null value into the text null, so add("a", null) gives a=null.
		pairs.add(new NameValuePair(name, String.valueOf(value)));
		return this;
	}
	
	/**
	 * 构造出一个URL查询。
	 * 链接参数之间，用“&”分隔，名称与值之间，用“=”分隔。
	 */
	public String build(){
		// Example: add("a", "1").add("b", "x y") gives "a=1&b=x+y"; with no pairs the result is
		// "".
		StringBuffer buffer = new StringBuffer();
		
		for (NameValuePair nameValuePair : pairs){
			buffer.append("&");
			buffer.append(nameValuePair.toString());
		}
		
		return buffer.length() == 0 ? "" : buffer.substring(1);
	}
	
	/**
	 * Keeps the leading "&", so the same pairs give "&a=1&b=x+y", ready to append to an existing
	 * query; with no pairs it gives "".
	 */
	public String buildAddAMP(){
		StringBuffer buffer = new StringBuffer();
		
		for (NameValuePair nameValuePair : pairs){
			buffer.append("&");
			buffer.append(nameValuePair.toString());
		}
		
		return buffer.toString();
	}
}
