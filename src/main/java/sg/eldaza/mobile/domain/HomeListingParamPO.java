/*
 * Mutable holder for three string search parameters, each read and written only through its own
 * getter and setter. Nothing sets defaults or checks values, so any field never set reads as null.
 */
package sg.eldaza.mobile.domain;

/**
 * PO class to store listing search parameters
 */
public class HomeListingParamPO {

    private String id;
    private String exclusive;
	private String clientListings;

    public String getClientListings() {
        return clientListings;
    }

    public void setClientListings(String clientListings) {
        this.clientListings = clientListings;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExclusive() {
        return exclusive;
    }

    public void setExclusive(String exclusive) {
        this.exclusive = exclusive;
    }

}
