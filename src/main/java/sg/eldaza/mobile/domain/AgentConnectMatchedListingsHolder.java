/*
 * Serializable wrapper that carries one list of AgentConnectProjectStreetListingsHolder entries as
 * a single value.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AgentConnectMatchedListingsHolder implements Serializable {

    /**
     * Starts empty rather than null, and the getter hands out this same list, so callers can add
     * to it in place.
     */
    private List<AgentConnectProjectStreetListingsHolder> matchingProjectStreetListings = new ArrayList<AgentConnectProjectStreetListingsHolder>();

    public List<AgentConnectProjectStreetListingsHolder> getMatchingProjectStreetListings() {
        return matchingProjectStreetListings;
    }

    public void setMatchingProjectStreetListings(List<AgentConnectProjectStreetListingsHolder> matchingProjectStreetListings) {
        this.matchingProjectStreetListings = matchingProjectStreetListings;
    }

}
