/*
 * Modes a view can be in, from normal display to selection, editing or deletion.
 */
package sg.eldaza.mobile.component;

public enum ViewState {
	NORMAL, MULTI_SELECT, EDIT, DELETE
}
