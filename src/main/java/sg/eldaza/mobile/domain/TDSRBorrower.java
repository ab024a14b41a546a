/*
 * Extends Borrower with per-property-type limits and joint figures for two borrowers.
 * setChosenPropertyType must run first: the tenure, payment and loan methods read the four limits
 * it sets, and those limits are 0 until then. The loan methods pass the capped monthly payment, a
 * monthly rate and a month count to the inherited getPVWithRate, then floor the result at 0.
 */
package sg.eldaza.mobile.domain;

public class TDSRBorrower extends Borrower {

	public static final int TDSR_PrivateProperty = 0;
	public static final int TDSR_HDB = 1;
	public static final int TDSR_ExecutiveCondominium = 2;
	public static final int TDSR_CommercialProperty = 3;
	public static final int TDSR_InternationalProperty = 4;
	
	public int maxMSR, maxBorrowAge, maxTenure;
	public double interestRate;
	
	int selectedPropertyType;
	
	public void setChosenPropertyType(int chosenProperty) {
		selectedPropertyType = chosenProperty;
		
		// There is no default branch: an unknown type leaves the four limits at their earlier
		// values (0 on a new object), while selectedPropertyType still records the unknown type.
		switch (selectedPropertyType) {
		
		case TDSR_PrivateProperty:
			maxTenure = 30;
			maxBorrowAge = 65;
			maxMSR = 60;
			interestRate = 3.5;
			break;
		case TDSR_HDB:
			maxTenure = 25;
			maxBorrowAge = 65;
			maxMSR = 30;
			interestRate = 3.5;
			break;
		case TDSR_ExecutiveCondominium:
			maxTenure = 30;
			maxBorrowAge = 65;
			maxMSR = 30;
			interestRate = 3.5;
			break;
		case TDSR_CommercialProperty:
			maxTenure = 30;
			maxBorrowAge = 70;
			maxMSR = 60;
			interestRate = 4.5;
			break;
		case TDSR_InternationalProperty:
			maxTenure = 30;
			maxBorrowAge = 75;
			maxMSR = 60;
			interestRate = 3.5;
			break;			
		}
		
	}

	public int getSelectedPropertyType() {
		return selectedPropertyType;
	}
	
	//methods for borrower 2.
	public double getAvailableRatioForBorrowWith_Borrower2(TDSRBorrower tdsrBorrower2) {
		// Uses a fixed 60 rather than maxMSR; a combined TDSR of 45 leaves 15, and a TDSR of 70
		// gives -10, which is returned as 0.
		double result = 60 - getTDSRWith_Borrower2(tdsrBorrower2);

		if (result < 0)
			return 0;
		
		return result;
	}
	
	
	public int getIncomeWeightedAvgAge_WithBorrower2(Borrower borrower2) {
		// An age of 0 counts as missing: if only borrower2 has an age, its age is returned;
		// otherwise this borrower's age is returned, which is 0 when both are missing.
		if (age == 0 || borrower2.age == 0) {
			if (age == 0 && borrower2.age != 0) {
				return borrower2.age;
			}
			return age;
		}

		// With ages 30 and 40, incomes 6000 and 4000 and a combined income of 10000, this gives
		// 340000 / 10000 = 34; the cast drops any fraction.
		int avgAge = (int) ((age * getTotalIncome() + borrower2.age
				* borrower2.getTotalIncome()) / getTotalIncomeWith_Borrower2(borrower2));

		if (avgAge < 0)
			return 0;

		return avgAge;
	}

	/**
	 * maxBorrowAge - borrowerAge, capped at maxTenure years, as set by the property type.
	 */
	@Override
	public double getMaxMortgageLoanTenure(double borrowerAge) {
		return Math.min(maxTenure, maxBorrowAge - borrowerAge);
	}

	public double getLoanTenureWith_Borrower2(Borrower borrower2) {
		// maxBorrowAge - age of the younger borrower, capped at maxTenure years.
		int tenure = 0;

		
		// Taken from maxBorrowAge and capped at maxTenure below, as set by the property type.
		int appliedRetireAge = maxBorrowAge;
		
		if (borrower2.age == 0)
			tenure = appliedRetireAge - age;
		else {
			// With HDB limits (65 and 25) and ages 35 and 45, the younger age of 35 gives 30,
			// which is then capped to 25.
			tenure = appliedRetireAge - (appliedRetireAge - age > appliedRetireAge - borrower2.age ? age
					: borrower2.age);
		}

		if (tenure > maxTenure)
			tenure = maxTenure;

		// Borrowers past maxBorrowAge give a negative difference, which becomes 0.
		if (tenure < 0)
			tenure = 0;

		return tenure;
	}
	
	public double getPropertyLoan_R_With_Borrower2(Borrower borrower2) {
		
		//R = (0.3 x Income) - Installments
		
		double result = 0.3 * (getTotalIncome() + borrower2.getTotalIncome()) - (housingLoanInstallment+borrower2.housingLoanInstallment);
		
		// Checks the result at a fixed 3.5% a year, not at interestRate, over the joint tenure in
		// months; a non-positive value sets R to 0.
		if (getPVWithRate((3.5/12)/100.0, 12.0*getLoanTenureWith_Borrower2(borrower2), result) > 0 ) {
			//accept result
		} else {
			result = 0;
		}
		
		if (result < 0)
			return 0;
		
		return result;
	}
	
	public double getLoanPaymentWith_Borrower2(TDSRBorrower borrower2) {
		// borrowers already have housing loan installments.
		if (housingLoanInstallment+borrower2.housingLoanInstallment > 0) {
			// Example with maxMSR 60, combined income 10000, installments 1000 and TDSR 30: the
			// ratio of 30 is below 60 and 1000 is under 6000, so the result is min(3000, 5000) =
			// 3000.
			if (getAvailableRatioForBorrowWith_Borrower2(borrower2) >= maxMSR) {
				// grab up to maxMSR. cannot grab more.
				return getTotalIncomeWith_Borrower2(borrower2) * maxMSR / 100.0 - (housingLoanInstallment+borrower2.housingLoanInstallment);
			} else {
				if (housingLoanInstallment+borrower2.housingLoanInstallment > getTotalIncomeWith_Borrower2(borrower2) * maxMSR / 100.0) {
					return 0; //don't take anymore loan
				} else {
					// grab all remaining %, but no more than maxMSR allows.
					return Math.min(getTotalIncomeWith_Borrower2(borrower2) * getAvailableRatioForBorrowWith_Borrower2(borrower2) / 100.0,
							getTotalIncomeWith_Borrower2(borrower2) * maxMSR / 100.0 - (housingLoanInstallment+borrower2.housingLoanInstallment));
				}
			}
		} else {
			// With no installments, for HDB (maxMSR 30), income 10000 and a ratio of 45, this
			// returns 3000; results here are not floored, so callers clamp them.
			if (getAvailableRatioForBorrowWith_Borrower2(borrower2) >= maxMSR)
				return getTotalIncomeWith_Borrower2(borrower2) * maxMSR / 100.0 - (housingLoanInstallment+borrower2.housingLoanInstallment);
			else return getTotalIncomeWith_Borrower2(borrower2) * getAvailableRatioForBorrowWith_Borrower2(borrower2) / 100.0 - (housingLoanInstallment+borrower2.housingLoanInstallment);
		}
	}
	
	public double getMonthlyPmtIncludeAmtBorrowWith_Borrower2(TDSRBorrower borrower2) {
		double amountToBorrow = getLoanPaymentWith_Borrower2(borrower2);
		double totalMonthlyDebt = (getTotalDebtService()+borrower2.getTotalDebtService());
		
		System.out.println("%f -- amount to borrow" + amountToBorrow);
		System.out.println("%f -- monthly debt" + totalMonthlyDebt);
		
		return amountToBorrow + totalMonthlyDebt;
	}
	
	public double getTDSRAfterBorrowWith_Borrower2(TDSRBorrower borrower2) {
		System.out.println(" -- monthly payment aft borrow" + getMonthlyPmtIncludeAmtBorrowWith_Borrower2(borrower2));
		System.out.println(" -- total income" + getTotalIncomeWith_Borrower2(borrower2));
		
		// Recomputes the payment sum after printing it; a 3000 payment plus 1500 debt over 10000
		// income gives 45, and a zero income gives Infinity or NaN rather than throwing.
		return 100 * getMonthlyPmtIncludeAmtBorrowWith_Borrower2(borrower2) / getTotalIncomeWith_Borrower2(borrower2);
	}

	public double getMSRAfterBorrowWith_Borrower2(TDSRBorrower borrower2) {
		return 100 * (housingLoanInstallment + getLoanPaymentWith_Borrower2(borrower2) + borrower2.housingLoanInstallment)	/ getTotalIncomeWith_Borrower2(borrower2);
	}
	
	public double getPropertyLoanWith_Borrower2(TDSRBorrower borrower2) {
		// Turns the annual interestRate into a monthly fraction: 3.5 gives 0.035 / 12 ≈ 0.00292,
		// and a 25-year tenure gives 300 months.
		double r = (interestRate / 100.0) / 12.0;
		double months = getLoanTenureWith_Borrower2(borrower2) * 12.0;
		double pymt = getLoanPaymentWith_Borrower2(borrower2);
		
		if (pymt < 0)
			pymt = 0;
		
		double pv = getPVWithRate(r, months, pymt);
		
		if (pv > 0) {
			//accpet
		} else {
			pv = 0;
		}
		
		return pv;
	}

	public double getPropertyLoanWith_Borrower2withDesiredTenure(TDSRBorrower borrower2, String tenure) {
		double r = (interestRate / 100.0) / 12.0;
		// Throws NumberFormatException for null or non-integer text; this tenure is not capped by
		// maxTenure or by the borrowers' ages, so "20" always gives 240 months.
		double months = 12.0 * Integer.parseInt(tenure);
		double pymt = getLoanPaymentWith_Borrower2(borrower2);
		
		if (pymt < 0)
			pymt = 0;

		double pv = getPVWithRate(r, months, pymt);
		
		if (pv > 0) {
			//accpet
		} else {
			pv = 0;
		}
		
		return pv;
	}
}
