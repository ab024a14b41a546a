/*
 * Holds an id with a getter only; nothing in this class sets it.
 */
package sg.eldaza.mobile.domain;

public class Favourite {

	private String id;

	public String getId() {
		return id;
	}
}
