/*
 * Models one loan applicant's monthly incomes and debt repayments and turns them into
 * affordability figures. getTotalIncome weights the incomes, the getTotalDebtService family sums
 * the debts, and getTDSR and getMSR express debt as a percentage of income.
 * getRemaningHousingInstallment combines these to give the housing installment still allowed.
 * Other methods convert an installment, rate and tenure into a loan amount, and the _Borrower2
 * variants add a second applicant's figures to this one's. All state is plain fields, cleared
 * together by reset.
 */
package sg.eldaza.mobile.domain;

public class Borrower {

	private double fixedMthlySalary = 0D;
	private double mthlyBonusCommision = 0D;
	private double mthlyIncomeFrmTrades = 0D;
	private double dividends = 0D;
	private double interest = 0D;
	private double rentFrmProperty = 0D;
	private double royaltyChargeEstateTrustIncome = 0D;
	private double gainsProfitsOfIncomeNature = 0D;
	/**
	 * Public, unlike the other amounts; it is the only debt counted by getTotalLoan and the only
	 * one tested by the MSR check.
	 */
	public double housingLoanInstallment = 0D;
	private double carLoanMonthlyInstallment = 0D;
	private double personalLoanMonthlyInstallment = 0D;
	private double overdraftLoanMonthlyRepayment = 0D;
	private double creditcardLoanMonthlyRepayment = 0D;
	public int age;
	
	
	public Borrower() {
	}

	/**
	 * Leaves the four non-property debts and age at zero.
	 */
	public Borrower(double fixedMthlySalary, double mthlyBonusCommision,
			double mthlyIncomeFrmTrades, double dividends, double interest,
			double rentFrmProperty, double royaltyChargeEstateTrustIncome,
			double gainsProfitsOfIncomeNature, double housingLoanInstallment) {
		this.fixedMthlySalary = fixedMthlySalary;
		this.mthlyBonusCommision = mthlyBonusCommision;
		this.mthlyIncomeFrmTrades = mthlyIncomeFrmTrades;
		this.dividends = dividends;
		this.interest = interest;
		this.rentFrmProperty = rentFrmProperty;
		this.royaltyChargeEstateTrustIncome = royaltyChargeEstateTrustIncome;
		this.gainsProfitsOfIncomeNature = gainsProfitsOfIncomeNature;
		this.housingLoanInstallment = housingLoanInstallment;
	}

	public Borrower(double fixedMthlySalary, double mthlyBonusCommision,
			double mthlyIncomeFrmTrades, double dividends, double interest,
			double rentFrmProperty, double royaltyChargeEstateTrustIncome,
			double gainsProfitsOfIncomeNature, double housingLoanInstallment,
			double carLoanMonthlyInstallment,
			double personalLoanMonthlyInstallment,
			double overdraftLoanMonthlyRepayment,
			double creditcardLoanMonthlyRepayment) {
		this.fixedMthlySalary = fixedMthlySalary;
		this.mthlyBonusCommision = mthlyBonusCommision;
		this.mthlyIncomeFrmTrades = mthlyIncomeFrmTrades;
		this.dividends = dividends;
		this.interest = interest;
		this.rentFrmProperty = rentFrmProperty;
		this.royaltyChargeEstateTrustIncome = royaltyChargeEstateTrustIncome;
		this.gainsProfitsOfIncomeNature = gainsProfitsOfIncomeNature;
		this.housingLoanInstallment = housingLoanInstallment;
		this.carLoanMonthlyInstallment = carLoanMonthlyInstallment;
		this.personalLoanMonthlyInstallment = personalLoanMonthlyInstallment;
		this.overdraftLoanMonthlyRepayment = overdraftLoanMonthlyRepayment;
		this.creditcardLoanMonthlyRepayment = creditcardLoanMonthlyRepayment;
	}

	public double getFixedMthlySalary() {
		return fixedMthlySalary;
	}

	public void setFixedMthlySalary(double fixedMthlySalary) {
		this.fixedMthlySalary = fixedMthlySalary;
	}

	public double getMthlyBonusCommision() {
		return mthlyBonusCommision;
	}

	public void setMthlyBonusCommision(double mthlyBonusCommision) {
		this.mthlyBonusCommision = mthlyBonusCommision;
	}

	public double getMthlyIncomeFrmTrades() {
		return mthlyIncomeFrmTrades;
	}

	public void setMthlyIncomeFrmTrades(double mthlyIncomeFrmTrades) {
		this.mthlyIncomeFrmTrades = mthlyIncomeFrmTrades;
	}

	public double getDividends() {
		return dividends;
	}

	public void setDividends(double dividends) {
		this.dividends = dividends;
	}

	public double getInterest() {
		return interest;
	}

	public void setInterest(double interest) {
		this.interest = interest;
	}

	public double getRentFrmProperty() {
		return rentFrmProperty;
	}

	public void setRentFrmProperty(double rentFrmProperty) {
		this.rentFrmProperty = rentFrmProperty;
	}

	public double getRoyaltyChargeEstateTrustIncome() {
		return royaltyChargeEstateTrustIncome;
	}

	public void setRoyaltyChargeEstateTrustIncome(
			double royaltyChargeEstateTrustIncome) {
		this.royaltyChargeEstateTrustIncome = royaltyChargeEstateTrustIncome;
	}

	public double getGainsProfitsOfIncomeNature() {
		return gainsProfitsOfIncomeNature;
	}

	public void setGainsProfitsOfIncomeNature(
			double gainsProfitsOfIncomeNature) {
		this.gainsProfitsOfIncomeNature = gainsProfitsOfIncomeNature;
	}

	public double getHousingLoanInstallment() {
		return housingLoanInstallment;
	}

	public void setHousingLoanInstallment(double housingLoanInstallment) {
		this.housingLoanInstallment = housingLoanInstallment;
	}

	public double getCarLoanMonthlyInstallment() {
		return carLoanMonthlyInstallment;
	}

	public void setCarLoanMonthlyInstallment(double carLoanMonthlyInstallment) {
		this.carLoanMonthlyInstallment = carLoanMonthlyInstallment;
	}

	public double getPersonalLoanMonthlyInstallment() {
		return personalLoanMonthlyInstallment;
	}

	public void setPersonalLoanMonthlyInstallment(
			double personalLoanMonthlyInstallment) {
		this.personalLoanMonthlyInstallment = personalLoanMonthlyInstallment;
	}

	public double getOverdraftLoanMonthlyRepayment() {
		return overdraftLoanMonthlyRepayment;
	}

	public void setOverdraftLoanMonthlyRepayment(
			double overdraftLoanMonthlyRepayment) {
		this.overdraftLoanMonthlyRepayment = overdraftLoanMonthlyRepayment;
	}

	public double getCreditcardLoanMonthlyRepayment() {
		return creditcardLoanMonthlyRepayment;
	}

	public void setCreditcardLoanMonthlyRepayment(
			double creditcardLoanMonthlyRepayment) {
		this.creditcardLoanMonthlyRepayment = creditcardLoanMonthlyRepayment;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * Zeroes every amount and age so one instance can be refilled for a new calculation.
	 */
	public void reset() {
		fixedMthlySalary = 0D;
		mthlyBonusCommision = 0D;
		mthlyIncomeFrmTrades = 0D;
		dividends = 0D;
		interest = 0D;
		rentFrmProperty = 0D;
		royaltyChargeEstateTrustIncome = 0D;
		gainsProfitsOfIncomeNature = 0D;
		housingLoanInstallment = 0D;
		carLoanMonthlyInstallment = 0D;
		personalLoanMonthlyInstallment = 0D;
		overdraftLoanMonthlyRepayment = 0D;
		creditcardLoanMonthlyRepayment = 0D;
		age = 0;
	}

	/**
	 * Basic salary plus 70% of bonus / commission plus income from trades plus
	 * 70% of dividends, interest, rent, royalties and other gains of income
	 * nature.
	 */
	public double getTotalIncome() {
		double totalIncome = 0D;

		// 30% of the bonus / commission is excluded
		totalIncome = fixedMthlySalary + mthlyBonusCommision - mthlyBonusCommision
				* (0.3);

		// Passive income is pooled and then counted at 70%. Example: salary 5000, bonus 1000,
		// dividends 200 and rent 800 give 5700 plus 700, so 6400.
		double otherIncome = dividends + interest + rentFrmProperty
				+ royaltyChargeEstateTrustIncome + gainsProfitsOfIncomeNature;
		otherIncome = otherIncome - (otherIncome * 0.3);

		// Trade income is added in full, without the 30% cut.
		totalIncome = totalIncome + mthlyIncomeFrmTrades + otherIncome;
		return totalIncome;
	}

	/**
	 * Counts only the housing installment; car, personal, overdraft and card repayments are not
	 * included.
	 */
	public double getTotalLoan() {
		return housingLoanInstallment;
	}

	/**
	 * Get total car loan, credit card loan, overdraft loan and personal loan
	 */
	public double getTotalDebtServiceNonProperty() {
		double totalDebtServiceNonProperty = carLoanMonthlyInstallment
				+ personalLoanMonthlyInstallment
				+ overdraftLoanMonthlyRepayment + creditcardLoanMonthlyRepayment;
		return totalDebtServiceNonProperty;

	}

	/**
	 * Adds housing to a non-property total the caller has already computed; given
	 * getTotalDebtServiceNonProperty() it matches the no-argument overload.
	 */
	public double getTotalDebtService(double totalDebtServiceNonProperty) {
		return totalDebtServiceNonProperty + housingLoanInstallment;
	}
	
	public double getTotalDebtService() {
		return (carLoanMonthlyInstallment + creditcardLoanMonthlyRepayment + personalLoanMonthlyInstallment +
				overdraftLoanMonthlyRepayment + housingLoanInstallment);
	}

	/**
	 * 
	 * @param borrowerAge
	 * @return maximum loan tenure (in years)
	 * 
	 */
	public double getMaxMortgageLoanTenure(double borrowerAge)
	{
		// Example: age 40 gives min(30, 25) = 25 years, while age 30 gives 30.
		return Math.min(30, 65-borrowerAge); // as the max age is 65 and max loan tenure is 30 years
	}
	
	/**
	 * Present value of an annuity: the largest loan that a fixed monthly installment repays over
	 * the tenure, with the annual rate given in percent.
	 */
	public double getMaxPropertyLoan(double interestRate, double mortgageTenureYears, double maxMortgageInstallment)
	{
		// assuming monthly check, so converted all to monthly
		interestRate = (interestRate / 12) / 100;
		double maxPropertyLoan = 0D;
		mortgageTenureYears = mortgageTenureYears * 12;

		// A = (1 + r)^n and loan = M(A - 1) / (rA). Example: 12% over 1 year gives r = 0.01, n =
		// 12 and A ≈ 1.1268, so M = 1000 yields about 11255.
		double A = Math.pow(interestRate + 1, mortgageTenureYears);
	    
	    double num = (maxMortgageInstallment * (A - 1));
	    double denom = (interestRate * A);
	    
	    // A zero rate makes denom zero, and the method then returns 0 instead of dividing.
	    if (denom == 0)
	        maxPropertyLoan = 0;
	    else
	    	maxPropertyLoan = num / denom;
		
	    return maxPropertyLoan;
	}
	
	public double PV(double interestRate, double mortgageTenureYears,
	        double fv, double type, int nmonth) {

	    double pv = 0;
	    // Computes -(type + nmonth((1+r)^n - 1)/r) / (1+r)^n, with r the monthly rate and n the
	    // number of months.
	    interestRate = interestRate / (12 * 100);// monthly rate
	    mortgageTenureYears = mortgageTenureYears * 12;// monthly periods

	    // The zero-rate branch is the limit of that formula. Example: 1 year, nmonth 100 and type
	    // 0 give -1200.
	    if (interestRate == 0)
	        pv = -(type + mortgageTenureYears * nmonth);
	    else
	        pv = -((Math.pow(1 + interestRate, -mortgageTenureYears) * (interestRate * type
	                - nmonth + nmonth * Math.pow(1 + interestRate,
	                mortgageTenureYears))) / interestRate);

	    return pv;
	}


	/**
	 * Remaining housing installment is zero when either limit is reached:
	 * 1. TDSR - based on Borrower's total debt / total income : 60%
	 * 2. MSR - Based on borrower estimate mortgage loan Service ratio / total income : 30%
	 */
	public double getRemaningHousingInstallment() {
		double totalIncome = getTotalIncome();
		
		// TDSR here is a percentage but MSR below is a raw fraction, so the limits are 60 and 0.3
		// respectively.
		double tdsr = getTDSR(
				getTotalDebtService(getTotalDebtServiceNonProperty()), totalIncome);
		// A TDSR of exactly 60 still passes; only values above 60 return zero.
		if (tdsr > 60) {
			return 0;
		}
		
		double msr = housingLoanInstallment / totalIncome; 
		// Unlike the TDSR test, exactly 30% already returns zero.
		if (msr >= 0.3) {
			return 0;
		}
		// Room left under the 30% cap. Example: income 6400, housing 1000 and other debts 500 give
		// TDSR 23.4 and MSR 0.156, so the result is 1920 - 1000 = 920.
		return totalIncome * (0.3) - housingLoanInstallment;
	}

	/**
	 * Uses each borrower's full debt, including the housing installment.
	 */
	public double getTotalDebtServiceWith_Borrower2(Borrower borrower2) {
		return getTotalDebtService()
				+ borrower2.getTotalDebtService();
	}

	public double getTotalIncomeWith_Borrower2(Borrower borrower2) {
		return getTotalIncome()
				+ borrower2.getTotalIncome();
	}

	/**
	 * Combined debt over combined income, in percent; a negative result is clamped to zero.
	 */
	public double getTDSRWith_Borrower2(Borrower borrower2) {
		double tdsr = getTotalDebtServiceWith_Borrower2(borrower2)
				/ getTotalIncomeWith_Borrower2(borrower2) * 100;
		if (tdsr < 0) {
			tdsr = 0D;
		}
		return tdsr;
	}

	/**
	 * Expects rate already per period and nper as a period count, whereas getMaxPropertyLoan
	 * converts an annual percent itself.
	 */
	public double getPVWithRate(double rate, double nper, double pmt ) {
		double Z = Math.pow(rate + 1, -nper);
		return pmt * (1 - Z) / rate;
	}

	/**
	 * One borrower's term of an income-weighted mean age; summing the terms over all borrowers
	 * gives the mean. Example: age 40 earning 6000 of 10000 contributes 24.
	 */
	public double getIncomeWeightedAvgAge(int borrowerAge,
			double borrowerIncome, double totalIncome) {
		return borrowerAge * borrowerIncome / totalIncome;
	}

	/**
	 * Estimate mortgage loan service ratio
	 * 
	 * @param estimatedMortgageLoanServiceInMonth
	 * @param totalIncome
	 * @return ratio in percent
	 */
	public double getMSR(double estimatedMortgageLoanServiceInMonth,
			double totalIncome) {
		// Example: 1800 of 6000 income gives 30.
		return estimatedMortgageLoanServiceInMonth / totalIncome * 100;
	}
	
	public double getTDSR(double totalDebtService, double incomeAmount) {
		// Same shape as getMSR, applied to all debt; 1500 over 6400 gives about 23.4.
		return totalDebtService / incomeAmount * 100;
	}
}
