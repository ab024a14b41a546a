package sg.eldaza.mobile.domain;

/**
 * A project or address found by the valuation lookups (Gson). Field names are the JSON keys;
 * every value is text as the server sends it, except pesSizeVerified.
 */
public class ValuationProjectPo {

	private String name;
	private String type;
	private String block;
	private String streetId;
	private String size;
	public String street;
	public String gfa;
	public String pesSize;
	public boolean pesSizeVerified;
	public String tenure;
	public String lastConstructed;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getBlock() {
		return block;
	}

	public String getStreetId() {
		return streetId;
	}

	public String getSize() {
		return size;
	}
}
