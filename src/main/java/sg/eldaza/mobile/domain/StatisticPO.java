/*
 * Holds three listing and agent counts as Strings with plain accessors, so any formatting is kept
 * as given.
 */
package sg.eldaza.mobile.domain;

/**
 * Unlike most of the beans beside it, this class does not implement Serializable.
 */
public class StatisticPO {

	private String activeListings;
	
	private String activeAgents;
	
	private String activeExclusives;

	public String getActiveListings() {
		return activeListings;
	}

	public void setActiveListings(String activeListings) {
		this.activeListings = activeListings;
	}

	public String getActiveAgents() {
		return activeAgents;
	}

	public void setActiveAgents(String activeAgents) {
		this.activeAgents = activeAgents;
	}

	public String getActiveExclusives() {
		return activeExclusives;
	}

	public void setActiveExclusives(String activeExclusives) {
		this.activeExclusives = activeExclusives;
	}
	
	
}
