/*
 * Pairs a publication with its selected dates. Both fields are set-only, with no getters in this
 * class.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class PcRequestPublicationPO {

	private String publication;
	private List<String> selectedDates = new ArrayList<String>();

	public void setPublication(String publication) {
		this.publication = publication;
	}

	public void setSelectedDates(List<String> selectedDates) {
		this.selectedDates = selectedDates;
	}
}
