/*
 * Holds one comparable sale used in a valuation: psf and price, size, source, address, lease data
 * and per-factor adjustments, all kept as text. Adjustments arrive raw in the public
 * stdAdjustments object. setStandardAdjustments parses its string form as a JSON object and builds
 * the HTML text that getStandardAdjustments returns, so it must run after stdAdjustments is filled
 * and before that text is read. The sale date sits in a nested CustomDate, whose time string
 * getTimeInDate exposes.
 */
package sg.eldaza.mobile.domain;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.StringUtil;

public class ValuationSimilarTransactionPo {
	private String psf;
	private String price;
	private String source;
	private String address;
	private String floorAdj;
	private String valuerPsf;
	private String dateAdj;
	private String ageAdj;
	private String mrtAdj;
	private String schoolAdj;
	private String sizeAdj;
	private String size;
	private String stackAdj;
	private String leaseCommence;
	private String leaseAdj;

	public String getTypeOfSale() {
		return typeOfSale;
	}

	public void setTypeOfSale(String typeOfSale) {
		this.typeOfSale = typeOfSale;
	}

	private String typeOfSale;

	/**
	 * Raw adjustments, read only through toString(), so any object whose string form is a JSON
	 * object of name-to-number entries works. If left null, setStandardAdjustments adds nothing.
	 */
	public Object stdAdjustments;

	public String getMrtAdj() {
		return mrtAdj;
	}

	public void setMrtAdj(String mrtAdj) {
		this.mrtAdj = mrtAdj;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	private String reason;

	private CustomDate date;

	/**
	 * Starts as an empty string rather than null, so the appends in setStandardAdjustments never
	 * produce a leading "null".
	 */
	private String standardAdjustments = "";

	public String getStandardAdjustments() {
		return standardAdjustments;
	}

	/**
	 * Appends to the existing text, so calling this twice repeats every line. An empty or null value
	 * is shown as N.A. Any other non-numeric value
	 * makes Double.valueOf throw NumberFormatException, which is not caught here. Only
	 * JSONException is caught, and it leaves any lines already appended in place.
	 */
	public void setStandardAdjustments() {
		if (stdAdjustments != null) {
			try {
				String jsonString = stdAdjustments.toString();
				// Throws JSONException if the text is not a JSON object. It is caught below, and
				// in that case no line is added.
				JSONObject myJSON = new JSONObject(jsonString);
				Iterator<?> keys = myJSON.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					// A JSON null becomes a Java null here, so it takes the same N.A path as an
					// empty string.
					String value = myJSON.isNull(key) ? null : myJSON.getString(key);
					Double doubleValue = StringUtil.isNullOrEmpty(value) ? 0.0 : Double.valueOf(value);
					// signum gives -1.0, 0.0 or 1.0, and only a strictly negative value takes the
					// red branch. Example: key Floor with "-2.5" adds "<font color='red'> Adj
					// Floor  -2.5%</font><br/>", while key Size with "3" adds "Adj Size  3%<br/>".
					double doublePattern = Math.signum(doubleValue.doubleValue());
					// negative adjustments are shown in red
					if (doublePattern == -1.0) {
						standardAdjustments += "<font color='red'> Adj " + key + "  "
								+ (StringUtil.isNullOrEmpty(value) ? "N.A" : value + "%" + "</font>");
						standardAdjustments += "<br/>";
					} else {
						standardAdjustments += "Adj " + key + "  "
								+ (StringUtil.isNullOrEmpty(value) ? "N.A" : value + "%");
						standardAdjustments += "<br/>";
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Prints the accumulated text to standard output on every call, even when stdAdjustments
		// is null.
		System.out.println("standardAdjustments set " + standardAdjustments);

	}

	private class STDAdjustments {
		private String Date;
		private String Floor;
		private String Size;
	}

	public String getSchoolAdj() {
		return schoolAdj;
	}

	public void setSchoolAdj(String schoolAdj) {
		this.schoolAdj = schoolAdj;
	}

	public CustomDate getDate() {
		return date;
	}

	/**
	 * Returns null when no date is set instead of throwing. It reads CustomDate's private field
	 * directly, which Java allows inside the enclosing class.
	 */
	public String getTimeInDate() {
		return date == null ? null : date.time;
	}

	public void setDate(CustomDate date) {
		this.date = date;
	}

	public String getSizeAdj() {
		return sizeAdj;
	}

	public void setSizeAdj(String sizeAdj) {
		this.sizeAdj = sizeAdj;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPsf() {
		return psf;
	}

	public void setPsf(String psf) {
		this.psf = psf;
	}

	public String getStackAdj() {
		return stackAdj;
	}

	public void setStackAdj(String stackAdj) {
		this.stackAdj = stackAdj;
	}

	public String getPrice() {
		return this.price;
	}

	public void setPrice(String salePrice) {
		this.price = salePrice;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFloorAdj() {
		return floorAdj;
	}

	public void setFloorAdj(String floorAdj) {
		this.floorAdj = floorAdj;
	}

	public String getValuerPsf() {
		return valuerPsf;
	}

	public void setValuerPsf(String valuerPsf) {
		this.valuerPsf = valuerPsf;
	}

	public String getDateAdj() {
		return dateAdj;
	}

	public void setDateAdj(String dateAdj) {
		this.dateAdj = dateAdj;
	}

	public String getAgeAdj() {
		return ageAdj;
	}

	public void setAgeAdj(String ageAdj) {
		this.ageAdj = ageAdj;
	}

	public String getLeaseCommence() {
		return leaseCommence;
	}

	public void setLeaseCommence(String leaseCommence) {
		this.leaseCommence = leaseCommence;
	}

	public String getLeaseAdj() {
		return leaseAdj;
	}

	public void setLeaseAdj(String leaseAdj) {
		this.leaseAdj = leaseAdj;
	}

	/**
	 * Static nested holder for the sale date, kept as a single time string with no parsing or
	 * format check.
	 */
	public static class CustomDate {

		private String time;

		public void setTime(String time) {
			this.time = time;
		}

		public String getTime() {
			return time;
		}
	}

}
