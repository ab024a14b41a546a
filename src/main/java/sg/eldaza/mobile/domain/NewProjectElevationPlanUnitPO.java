/*
 * Holds one unit's cell in a project's elevation plan: block, floor and stack, type and size, an
 * availability code, price fields and per-type prices. Two static maps, filled once when the class
 * loads, turn the availability code into a drawable resource id and a label for display. Every
 * value reaches the object through its setters and is kept as text.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import sg.eldaza.mobile.activity.R;

/**
 * One unit of a new project's elevation plan. availability is a code: A available, R reserved,
 * S sold, U unavailable.
 */
public class NewProjectElevationPlanUnitPO {

	private String id;
	private String projectId;
	private String blockId;
	/**
	 * block is held beside blockId as its own field; setting one leaves the other unchanged.
	 */
	private String block;
	private String floor;
	private String stack;
	private String unitType;
	private String roomType;
	private String size;
	private String availability;
	private String numInterested;
	/**
	 * price, priceUpd and priceUpdFormatted are independent strings. Setting priceUpd does not
	 * refresh priceUpdFormatted, so the two can differ if only one is set.
	 */
	private String price;
	private String priceUpd;
	private String priceUpdFormatted;
	private String soldAgency;
	private List<String> specialSymbols = new ArrayList<String>();
	/**
	 * Both lists start empty and are returned live by their getters. Their setters store the given
	 * list as it is, null included.
	 */
	private List<NewProjectElevationPlanUnitPricesPO> prices = new ArrayList<NewProjectElevationPlanUnitPricesPO>();

	/**
	 * Status icon and label for an availability code.
	 */
	public static final Map<String, Integer> UNIT_ICON_MAP = new HashMap<String, Integer>();
	/**
	 * Uses the same codes as UNIT_ICON_MAP. It has a label for U, but UNIT_ICON_MAP has no U
	 * entry, so UNIT_ICON_MAP.get("U") returns null while UNIT_MAP.get("U") gives "Unavailable".
	 * Any code other than A, R, S and U gets null from both maps.
	 */
	public static final Map<String, String> UNIT_MAP = new HashMap<String, String>();
	static {
		UNIT_ICON_MAP.put("A", R.drawable.available);
		UNIT_ICON_MAP.put("R", R.drawable.interested);
		UNIT_ICON_MAP.put("S", R.drawable.sold);
		UNIT_MAP.put("A", "Available");
		UNIT_MAP.put("R", "Reserved");
		UNIT_MAP.put("S", "Sold");
		UNIT_MAP.put("U", "Unavailable");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getAvailability() {
		return availability;
	}

	/**
	 * Stores the raw code with no check against the map keys; a lowercase "a", for example, finds
	 * no icon and no label.
	 */
	public void setAvailability(String availability) {
		this.availability = availability;
	}

	public String getNumInterested() {
		return numInterested;
	}

	public void setNumInterested(String numInterested) {
		this.numInterested = numInterested;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceUpd() {
		return priceUpd;
	}

	public void setPriceUpd(String priceUpd) {
		this.priceUpd = priceUpd;
	}

	public String getPriceUpdFormatted() {
		return priceUpdFormatted;
	}

	public void setPriceUpdFormatted(String priceUpdFormatted) {
		this.priceUpdFormatted = priceUpdFormatted;
	}

	public String getSoldAgency() {
		return soldAgency;
	}

	public void setSoldAgency(String soldAgency) {
		this.soldAgency = soldAgency;
	}

	public List<String> getSpecialSymbols() {
		return specialSymbols;
	}

	public void setSpecialSymbols(List<String> specialSymbols) {
		this.specialSymbols = specialSymbols;
	}

	public List<NewProjectElevationPlanUnitPricesPO> getPrices() {
		return prices;
	}

	public void setPrices(List<NewProjectElevationPlanUnitPricesPO> prices) {
		this.prices = prices;
	}
}
