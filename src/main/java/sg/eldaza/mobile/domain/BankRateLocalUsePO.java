/*
 * Serializable record of one bank rate package: its bank, rate type, lock-in period, yearly rates
 * and features. The all-fields constructor is the only way to build it.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class BankRateLocalUsePO implements Serializable {

  public String id;
  public String rateType;
  public String lockInPeriod;
  public YearlyRatePO yearlyRates;
  public List<FeaturePO> features;
  public String propertyType;
  public String packageName;
  public String built;
  public String bankId;
  public BankPO bankPO;
  
  /**
   * Stores every argument as given, so later changes to the features list or the BankPO show
   * through. Seven parameters are Strings, so swapping two of them still compiles.
   */
  public BankRateLocalUsePO(String bankId, String built, String id,
      String lockInPeriod, String packageName, String propertyType,
      String rateType, BankPO bankPO,  List<FeaturePO> features, YearlyRatePO yearlyRates) {
    super();
    this.bankId = bankId;
    this.built = built;
    this.id = id;
    this.lockInPeriod = lockInPeriod;
    this.packageName = packageName;
    this.propertyType = propertyType;
    this.rateType = rateType;
    this.bankPO = bankPO;
    this.features = features;
    this.yearlyRates = yearlyRates;
  }

}
