package sg.eldaza.mobile.common;

/**
 * One currency choice: display name, price prefix (sign) and ISO code.
 */
public class CurrencyConverterUtil {

	private String name;
	private String sign;
	private String code;

	public CurrencyConverterUtil(String name, String sign, String code) {
		this.name = name;
		this.sign = sign;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getSign() {
		return sign;
	}

	public String getCode() {
		return code;
	}
}
