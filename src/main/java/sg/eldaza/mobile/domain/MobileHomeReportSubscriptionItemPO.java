/*
 * Holds one subscription row as five String fields with plain accessors. amount is text, not a
 * number, so any arithmetic on it needs parsing by the caller.
 */
package sg.eldaza.mobile.domain;

public class MobileHomeReportSubscriptionItemPO {

	private String subscriptionTypeDescription;
	private String amount;
	private String color;
	/**
	 * isRenewal is a String, not a boolean, and starts null; callers compare its text themselves.
	 */
	private String isRenewal;
	private String url;

	public String getSubscriptionTypeDescription() {
		return subscriptionTypeDescription;
	}

	public void setSubscriptionTypeDescription(String subscriptionTypeDescription) {
		this.subscriptionTypeDescription = subscriptionTypeDescription;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getIsRenewal() {
		return isRenewal;
	}

	public void setIsRenewal(String isRenewal) {
		this.isRenewal = isRenewal;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
