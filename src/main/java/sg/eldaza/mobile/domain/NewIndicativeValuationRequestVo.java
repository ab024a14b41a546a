package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * The form values of a valuation request, kept as strings in the form sent to the server. type
 * holds the property subtype key; floor and unit are null for landed types. It goes to the payment
 * screen as the "NewRequest" extra.
 */
public class NewIndicativeValuationRequestVo implements Serializable {
	public String postal;
	public String floor;
	public String unit;
	public String type;
	public String size;
	public String lastConstructed;
	public String landType;
	public String landTypeString;
	public String tenure;
	public boolean includePes;
	public String pesSize;
	public boolean isSale = true;
	public boolean isRent = false;
	public String model;
	public String buildingNum;
	public String builtArea;
	public String builtYearString;
	public String askingPrice;
	public String goodWill;
	public String crunchStreetId;
	public String projectName;
	public String address;
	public String lanSize;
	public String renovationCost;
	public String renovationYear;

	public void setDefaultValue() {
	}
}
