/*
 * Names two row kinds: an edit-text row and a toggle-button row.
 */
package sg.eldaza.mobile.domain;

public enum CeaFormRowType {
    EditText_ROW,
    ToggleButton_ROW
}
