package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * The applicant's existing bank and facilities. Amounts are whole dollars and read 0 when not
 * entered.
 */
public class CurrentFinancierPO implements Serializable {
	public String name;
	public int termLoan;
	public int termloanUndisbursed;
	public int termloanEquity;
	public int overdraft;
	public int overdraftLimit;
}
