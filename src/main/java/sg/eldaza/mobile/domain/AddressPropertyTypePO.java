package sg.eldaza.mobile.domain;

/**
 * Address lookup result: the fields of AddressPropertyTypePtyPO, read with the unit-less flag as a
 * plain boolean.
 */
public class AddressPropertyTypePO extends AddressPropertyTypePtyPO {

	/**
	 * A flag never sent reads as false.
	 */
	public boolean isPossiblyNoUnit() {
		return Boolean.TRUE.equals(getPossiblyNoUnit());
	}
}
