/*
 * Declares no fields or methods, so its instances carry no state.
 */
package sg.eldaza.mobile.domain;

public class NewProjectBrochurePO {
}
