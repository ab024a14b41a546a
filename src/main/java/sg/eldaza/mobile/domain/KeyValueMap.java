/*
 * Serializable key and value pair whose value may be any Object; serializing it fails unless that
 * value is itself serializable.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class KeyValueMap implements Serializable {

	private String key;
	private Object value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
