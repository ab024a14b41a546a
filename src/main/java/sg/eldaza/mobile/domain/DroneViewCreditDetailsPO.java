/*
 * Holds one boxed credit balance with a getter only; it reads null if never set.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class DroneViewCreditDetailsPO implements Serializable {

	private Integer balance;

	public Integer getBalance() {
		return balance;
	}
}
