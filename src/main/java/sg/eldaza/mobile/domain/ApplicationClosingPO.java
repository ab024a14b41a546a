/*
 * Serializable record of the money items at an application's closing: solicitor invoices, option,
 * refund and redemption sums, and rent, ground rent, maintenance fee and property tax, each with a
 * from and to date. Amounts are doubles, while purchasePrice and the two balances are ints. Every
 * date is a plain String with no parsing, so its format is set by whoever fills the field.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ApplicationClosingPO implements Serializable {

  public int id;
  public String dateCreate;
  public String dateSubmission;
  public int clientPortfolioItemId;
  public int clientPortfolioConsentId;
  public int applicationType;
  public double mortgageSolicitorInvoiceAmount;
  public double vendorSolicitorInvoiceAmount;
  public double optionMoney;
  public double cpfRefund;
  public double optionExerciseMoney;
  public double redemptionMoney;
  public double rental;
  public String rentalDateFrom;
  public String rentalDateTo;
  public double groundRent;
  public String groundRentDateFrom;
  public String groundRentDateTo;
  public double maintenanceFee;
  public String maintenanceFeeDateFrom;
  public String maintenanceFeeDateTo;
  public double propertyTax;
  public String propertyTaxDateFrom;
  public String propertyTaxDateTo;
  public int purchasePrice;
  public String vendorSolicitorInvoice;
  public String mortgageSolicitorInvoice;
  public double agentCommissionAmount;
  public String agentCommissionCompany;
  public int balanceVendor;
  public int balancePurchaser;
  public String cpfSolicitorInvoice;
  public double cpfSolicitorInvoiceAmount;
  public int progress;

}
