/*
 * Describes one menu section in serializable form: a title, integer collapse and hidden flags, an
 * item count, the section's items and a no-data flag.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class CustomizeMainMenuJSONPO implements Serializable{
	private String sectionTitle="";
	private int collapseInd=0;
	private int hiddenInd=0;
	/**
	 * Text, and set separately from sectionItems, so it is not tied to the array's length.
	 */
	private String itemCount="";
	/**
	 * Starts as 50 null slots; the setter replaces the reference and the getter returns it, so
	 * edits made through either are shared with this object.
	 */
	private String[] sectionItems=new String [50];
	private boolean isNoDataOrNot;

	public boolean isNoDataOrNot() {
		return isNoDataOrNot;
	}
	public void setNoDataOrNot(boolean isNoDataOrNot) {
		this.isNoDataOrNot = isNoDataOrNot;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}
	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}
	public int getCollapseInd() {
		return collapseInd;
	}
	public void setCollapseInd(int collapseInd) {
		this.collapseInd = collapseInd;
	}
	public int getHiddenInd() {
		return hiddenInd;
	}
	public void setHiddenInd(int hiddenInd) {
		this.hiddenInd = hiddenInd;
	}
	public String getItemCount() {
		return itemCount;
	}
	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}
	public String[] getSectionItems() {
		return sectionItems;
	}
	public void setSectionItems(String[] sectionItems) {
		this.sectionItems = sectionItems;
	}
}
