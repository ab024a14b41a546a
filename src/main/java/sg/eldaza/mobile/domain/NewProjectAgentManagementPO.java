/*
 * Declares no fields or methods, so its instances hold no state.
 */
package sg.eldaza.mobile.domain;

public class NewProjectAgentManagementPO {
}
