/*
 * Callback contract that hands implementers an updated list of main menu customization entries.
 */
package sg.eldaza.mobile.listener;

import java.util.ArrayList;

import sg.eldaza.mobile.domain.CustomizeMainMenuPO;

public abstract interface OnCustomizeMenuChangedListener {

	public abstract void onNoteListChanged(ArrayList<CustomizeMainMenuPO> customizeMenuList);
}
