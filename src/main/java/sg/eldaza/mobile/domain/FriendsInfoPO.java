/*
 * Holds a name and a shortlistShared string through plain accessors; both are null until set and
 * never checked.
 */
package sg.eldaza.mobile.domain;

public class FriendsInfoPO {

	private String name;
	private String shortlistShared;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShortlistShared() {
		return shortlistShared;
	}
	public void setShortlistShared(String shortlist) {
		this.shortlistShared = shortlist;
	}
}
