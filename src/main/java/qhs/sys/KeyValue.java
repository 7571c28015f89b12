/*
 * Pairs a key with either one string value or a string array, and each constructor leaves the
 * other field null. The array is cloned on construction and again in getArray.
 */
package qhs.sys;

/**
 * key-value对，该类是不可变类
 */
public class KeyValue {
	
	private final String[] array;
	private final String value;
	private final String key;
	
	public String getValue() {
		return value;
	}
	
	public KeyValue(String key, String[] array){
		
		this.key = key;
		
		this.value = null;
		
		// clone dereferences array, so a null array throws NullPointerException here.
		this.array = array.clone();
	}
	
	public String getKey() {
		return key;
	}
	
	public KeyValue(String key, String value){
		
		this.key = key;
		
		this.value = value;
		
		this.array = null;
	}
	
	public String[] getArray(){
		return array != null ? array.clone() : null;
	}
}
