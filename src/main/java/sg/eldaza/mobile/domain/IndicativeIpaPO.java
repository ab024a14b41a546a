/*
 * Holds loan figures as strings: installment, tenure, loan amounts, and the utilisation rates of
 * two debt-servicing ratios with their maxima, all in public fields with no logic.
 */
package sg.eldaza.mobile.domain;

public class IndicativeIpaPO {
	public String monthlyInstallment;
	public String tenure;
	public String loanAmount;
	public String maximumLoanAmount;
	public String totalDebtServicingRatioUtilisationRate;
	public String totalDebtServicingRatioUtilisationRateMax;
	public String mortgageServicingRatioUtilisationRate;
	public String mortgageServicingRatioUtilisationRateMax;
}
