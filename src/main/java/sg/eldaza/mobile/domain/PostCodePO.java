package sg.eldaza.mobile.domain;

/**
 * One address suggestion (Gson, from searchWithWalkup). The suggestion list shows toString(), so
 * each row reads as the address.
 */
public class PostCodePO {

	private String address;
	private Integer postalCode;

	public Integer getPostalCode() {
		return postalCode;
	}

	@Override
	public String toString() {
		return address;
	}
}
