/*
 * Sorts a mortgage package's yearly rates, then returns the rate of the first qualifying year as
 * totalRate and the count of qualifying years as numberOfYears. It does not sum or average the
 * rates. Which entries qualify depends on whether lockInPeriod is "0" and on rateType.
 */
package sg.eldaza.mobile.common;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.RatePo;
import sg.eldaza.mobile.domain.YearlyRatePO;

/**
 * Used to calculate the rate and the number of rated years of a mortgage package.
 *
 */
public class MortgageRateCalculator {

	/**
	 * Example for rateType "1" with lockInPeriod "2": sorted years 1, 2 and 3 with rates "1.5",
	 * "1.8" and "2.0" give numberOfYears 2 and totalRate 1.5. A null yearlyRates returns a RatePo
	 * with default fields, and a rateType other than "1" or "2" yields 0 and 0.0.
	 */
	public static RatePo  calculateAverageRate(MortgageRatePo mortgageRate){
		List<YearlyRatePO> yearlyRates= mortgageRate.yearlyRates;

		RatePo rate = new RatePo();

		if(yearlyRates != null) {

			// Sorting mutates the list held by mortgageRate.
			Collections.sort(yearlyRates, new YearComparator());

			Double totalRate = 0.0;
			int counter = 0;
			int numberOfYears = 0;
			// no lock-in period
			if("0".equalsIgnoreCase(mortgageRate.lockInPeriod)){
				// With no lock-in, up to three entries are examined; each counts if it has a rate
				// and its year is not "0".
				numberOfYears = 3;
				for(int i=0; i<numberOfYears; i++){
					if(i<yearlyRates.size()){
						YearlyRatePO yearlyRatePO = yearlyRates.get(i);

						if(!StringUtil.isNullOrEmpty(yearlyRatePO.rate) && !StringUtil.isNullOrEmpty(yearlyRatePO.rate)){		
							if(!"0".equalsIgnoreCase(yearlyRatePO.year)){
								counter++;
								if(counter == 1){
									totalRate = Double.parseDouble(yearlyRatePO.rate);
								}
							}
						}

					}
				}
			}

			// rate type 1
			else if("1".equalsIgnoreCase(mortgageRate.rateType)){
				for(int i=0; i<Integer.parseInt(mortgageRate.lockInPeriod); i++){
					if(i<yearlyRates.size()){
						YearlyRatePO yearlyRatePO = yearlyRates.get(i);

						if(!"0".equalsIgnoreCase(yearlyRatePO.year)){
							counter++;
							if(counter == 1 && !StringUtil.isNullOrEmpty(yearlyRatePO.rate)){
								totalRate = Double.parseDouble(yearlyRatePO.rate);
							}
						}
					}
				}				
			}

			// rate type 2
			else if("2".equalsIgnoreCase(mortgageRate.rateType)){
				// For rateType "2", every entry within the lock-in count is counted, year "0"
				// included.
				for(int i=0; i<Integer.parseInt(mortgageRate.lockInPeriod); i++){
					if(i<yearlyRates.size()){
						YearlyRatePO yearlyRatePO = yearlyRates.get(i);

						counter++;
						if(counter == 1 && !StringUtil.isNullOrEmpty(yearlyRatePO.rate)){
							totalRate = Double.parseDouble(yearlyRatePO.rate);
						}
					}
				}				
			}

			rate.numberOfYears = counter;
			rate.totalRate = totalRate;

		}

		return rate;
	}

	/**
	 * Orders entries with empty years first, then non-zero years ascending, then year 0 last; for
	 * example, years "", "3", "0" and "1" sort to "", "1", "3", "0". Non-empty years must parse as
	 * integers.
	 */
	public static class YearComparator implements Comparator<YearlyRatePO>{

		@Override
		public  int compare(YearlyRatePO p1, YearlyRatePO p2) {

			if(StringUtil.isNullOrEmpty(p1.year)){
				if(StringUtil.isNullOrEmpty(p2.year)){
					return 0;
				}
				else{
					return -1;
				}
			}else{
				if(StringUtil.isNullOrEmpty(p2.year)){
					return 1;
				}else{
					Integer year1 = Integer.parseInt(p1.year);
					Integer year2 = Integer.parseInt(p2.year);

					if(year1 == 0){

						return 1;
					}else if(year2 == 0){

						return -1;
					}

					return year1.compareTo(year2);
				}
			}
		}

	}
}
