/*
 * Holds one query-string name and value and renders them URL-encoded as name=value.
 */
package app.net.query;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <b>description: </b><br>
 * 	一个“键值对”对象。
 *  键值对是URL通信所查询字符串的基本元素。<br>
 * <b>Class Name: </b>NameValuePair<br>
 */
public class NameValuePair {
	
	private String name = "";
	private String value = "";
	
	public NameValuePair(String name, String value){
		this.name = name;
		this.value = value;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getValue(){
		return this.value;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setValue(String value){
		this.value = value;
	}
	
	@Override
	public String toString(){
		try {
			// Uses form encoding: name q with value a b&c gives q=a+b%26c.
			return URLEncoder.encode(this.name, "UTF-8") + "=" + URLEncoder.encode(this.value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only if UTF-8 is reported unsupported; the pair is then joined without encoding.
		return this.name + "=" + this.value;
	}
}
