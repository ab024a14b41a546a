/*
 * Holds one transaction id with three boolean flags, each behind a plain getter and setter, all
 * false until set.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class TransactionKeyVO implements Serializable {
	
	private String id;
	
	private boolean proprietary;
	
	/**
	 * A boolean here, whereas TransactionPO keeps its unRead value as a String.
	 */
	private boolean unread;
	
	private boolean privateType;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isProprietary() {
		return proprietary;
	}

	public void setProprietary(boolean proprietary) {
		this.proprietary = proprietary;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public boolean isPrivateType() {
		return privateType;
	}

	public void setPrivateType(boolean privateType) {
		this.privateType = privateType;
	}

}
