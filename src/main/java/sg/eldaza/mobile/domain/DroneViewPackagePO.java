/*
 * Describes a drone view package: its id, name, price, credit count, instalment terms, validity
 * text and payment options. No setters are declared, so values can only arrive by reflection, for
 * example from a mapper that writes fields directly.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DroneViewPackagePO implements Serializable {

	private String packageId;
	private String name;
	private double amount;
	private int credits;
	private int installmentMonths;
	private boolean installmentApplicable;
	private String validFor;
	/**
	 * Starts empty, so getPaymentOptions returns a list rather than null unless a mapper replaces
	 * the field with null.
	 */
	private List<DroneViewPackagePaymentOptionPO> paymentOptions = new ArrayList<DroneViewPackagePaymentOptionPO>();

	public String getPackageId() {
		return packageId;
	}

	public String getName() {
		return name;
	}

	public double getAmount() {
		return amount;
	}

	public int getCredits() {
		return credits;
	}

	public int getInstallmentMonths() {
		return installmentMonths;
	}

	public boolean isInstallmentApplicable() {
		return installmentApplicable;
	}

	public String getValidFor() {
		return validFor;
	}

	public List<DroneViewPackagePaymentOptionPO> getPaymentOptions() {
		return paymentOptions;
	}
}
