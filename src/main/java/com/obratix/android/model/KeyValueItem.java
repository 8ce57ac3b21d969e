/*
 * Plain mutable holder that pairs a key and a value with a display label and a hint; every field
 * starts null and changes only through its setter.
 */
package com.obratix.android.model;

public class KeyValueItem
{
	private String key;
	private String value;
	private String label;
	private String hint;
	
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	
	

}
