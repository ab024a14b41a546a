/*
 * Serializable record of complimentary and paid credit counts, each with its expiry kept as a
 * string. The counts are Integer, so either may be null.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class creditDetails implements Serializable {

	public String compCreditExpiryString;
	public Integer complimentaryCredit;
	public Integer paidCredits;
	public String paidCreditExpiryString;
	
	}
