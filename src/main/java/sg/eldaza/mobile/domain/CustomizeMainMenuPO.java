/*
 * Represents one entry of a customisable main menu: an id, an Integer icon value, description and
 * title, a list position and flags for header, checked and shown states. Instances sort by menu id
 * through compareTo, so every id must parse as an int before a sort.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class CustomizeMainMenuPO implements Serializable, Comparable<CustomizeMainMenuPO>{
	private String menuID;
	private Integer iconName;
	private String menuDescription;
	private String menuTitle;
	private boolean isSectionHeader;
	private int listItemPosition;
	private boolean isCheckOrNot;
	private boolean isShowOrNot;
	private boolean showHeaderOrNot;

	public boolean isShowHeaderOrNot() {
		return showHeaderOrNot;
	}
	public void setShowHeaderOrNot(boolean showHeaderOrNot) {
		this.showHeaderOrNot = showHeaderOrNot;
	}

	public boolean isCheckOrNot() {
		return isCheckOrNot;
	}
	public void setCheckOrNot(boolean isCheckOrNot) {
		this.isCheckOrNot = isCheckOrNot;
	}

	public int getListItemPosition() {
		return listItemPosition;
	}
	public void setListItemPosition(int listItemPosition) {
		this.listItemPosition = listItemPosition;
	}
	public boolean isShowOrNot() {
		return isShowOrNot;
	}
	public void setShowOrNot(boolean isShowOrNot) {
		this.isShowOrNot = isShowOrNot;
	}
	/**
	 * Positioned constructor: sets listItemPosition and leaves isCheckOrNot false; isShowOrNot is
	 * set false, which matches its default.
	 */
	public CustomizeMainMenuPO(String menuID, Integer iconName,
			String menuDescription, String menuTitle, int listItemPosition) {
		super();
		this.menuID = menuID;
		this.iconName = iconName;
		this.menuDescription = menuDescription;
		this.menuTitle = menuTitle;
		this.listItemPosition = listItemPosition;
		this.isShowOrNot=false;
	}
	/**
	 * Unpositioned constructor: marks the item checked and leaves listItemPosition at 0 and
	 * isShowOrNot false.
	 */
	public CustomizeMainMenuPO(String menuID, Integer iconName,
			String menuDescription, String menuTitle) {
		super();
		this.menuID = menuID;
		this.iconName = iconName;
		this.menuDescription = menuDescription;
		this.menuTitle = menuTitle;
		this.isCheckOrNot=true;
		this.isSectionHeader=false;
	}
	public CustomizeMainMenuPO() {
	}
	public String getMenuID() {
		return menuID;
	}
	public void setMenuID(String menuID) {
		this.menuID = menuID;
	}
	public Integer getIconName() {
		return iconName;
	}
	public void setIconName(Integer iconName) {
		this.iconName = iconName;
	}
	public String getMenuDescription() {
		return menuDescription;
	}
	public void setMenuDescription(String menuDescription) {
		this.menuDescription = menuDescription;
	}
	public String getMenuTitle() {
		return menuTitle;
	}
	public void setMenuTitle(String menuTitle) {
		this.menuTitle = menuTitle;
	}
	/**
	 * No method clears this flag again once set; it starts false.
	 */
	public void setToSectionHeader() {
		this.isSectionHeader=true;
	}
	public boolean isSectionHeader() {
		return isSectionHeader;
	}

	// Orders menu items by ascending numeric menu ID.
	@Override
	public int compareTo(CustomizeMainMenuPO compareObj) {
		// Integer.parseInt throws NumberFormatException when either id is null or not a plain
		// integer, which aborts a sort such as Collections.sort.
		int compareParameter0=Integer.parseInt(this.getMenuID());
		int compareParameter1=Integer.parseInt(compareObj.getMenuID());

		// Comparing numbers matters here: ids "3" and "10" give 3 < 10 and return -1, whereas
		// comparing the strings would put "10" first.
		if(compareParameter0>compareParameter1){
			return 1;
		}else if (compareParameter0<compareParameter1){
			return -1;
		}else{
			return 0;
		}
	}
}
