/*
 * Holds one title deed owner: an id, a name, and the bankruptcy status as both an int and text.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class TitleDeedOwnerPO implements Serializable {

	public int id;
	public String name;
	public int bankruptcyStatus;
	public String bankruptcyStatusString;

}
