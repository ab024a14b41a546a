package sg.eldaza.mobile.domain;

/**
 * A label and its code, as shown in spinners. The code is kept as text, so numeric codes are
 * stored with String.valueOf.
 */
public class NameValuePO {

	private String name;
	private String value;

	public NameValuePO(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public NameValuePO(String name, int value) {
		this(name, String.valueOf(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * ArrayAdapter shows toString(), so the spinner rows show the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
