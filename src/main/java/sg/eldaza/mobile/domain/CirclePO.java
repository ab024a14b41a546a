/*
 * Serializable circle entry holding an encrypted id, a boxed numeric value, a name and a checked
 * flag.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class CirclePO implements Serializable {

	private String encryptedId;
	private Integer value;
	private String name;
	/**
	 * Primitive, so a new instance starts unchecked; it is read through getChecked rather than an
	 * is-prefixed getter.
	 */
	private boolean checked;

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getEncryptedId() {
		return encryptedId;
	}

	public void setEncryptedId(String encryptedId) {
		this.encryptedId = encryptedId;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getChecked() {
		return checked;
	}
}
