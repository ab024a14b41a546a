/*
 * Carries one offer tied to shortlistId, with flags for the buyer side and read state, and
 * supplies two comparators that sort offers by creation time. Both comparators parse dateCreate
 * with the pattern dd-MMM-yyyy HH:mm through DateUtil.convert on every comparison and use the
 * results directly. Offers sorted this way must therefore carry creation stamps in that form.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

import sg.eldaza.mobile.common.DateUtil;

public class ShopcartItemOfferPO implements Serializable {

	private Integer id;
	private Integer shortlistId;
	private boolean buyerInd;
	private Integer offer;
	private String offerDate;
	private String offerAcceptedDate;
	private boolean readInd;
	private String dateCreate;
	
	
	/**
	 * Sorts newest first by comparing the second date to the first, which reverses natural order.
	 * The pattern has no seconds, so two offers created in the same minute compare equal and keep
	 * their input order under a stable sort such as Collections.sort.
	 */
	public static Comparator<ShopcartItemOfferPO> orderByDateCreateDescComparator = new Comparator<ShopcartItemOfferPO>() {
		@Override
		public int compare(ShopcartItemOfferPO diObject1, ShopcartItemOfferPO diObject2) {
			Date date1 = DateUtil.convert(diObject1.getDateCreate(), "dd-MMM-yyyy HH:mm");
			Date date2 = DateUtil.convert(diObject2.getDateCreate(), "dd-MMM-yyyy HH:mm");
			return date2.compareTo(date1);
		}
	};

	/**
	 * Sorts oldest first, using the same parse as above with the arguments in natural order.
	 */
	public static Comparator<ShopcartItemOfferPO> orderByDateCreateAscComparator = new Comparator<ShopcartItemOfferPO>() {
		@Override
		public int compare(ShopcartItemOfferPO diObject1, ShopcartItemOfferPO diObject2) {
			Date date1 = DateUtil.convert(diObject1.getDateCreate(), "dd-MMM-yyyy HH:mm");
			Date date2 = DateUtil.convert(diObject2.getDateCreate(), "dd-MMM-yyyy HH:mm");
			return date1.compareTo(date2);
		}
	};
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getShortlistId() {
		return shortlistId;
	}
	public void setShortlistId(Integer shortlistId) {
		this.shortlistId = shortlistId;
	}
	public boolean isBuyerInd() {
		return buyerInd;
	}
	public void setBuyerInd(boolean buyerInd) {
		this.buyerInd = buyerInd;
	}
	public Integer getOffer() {
		return offer;
	}
	public void setOffer(Integer offer) {
		this.offer = offer;
	}
	public String getOfferDate() {
		return offerDate;
	}
	public void setOfferDate(String offerDate) {
		this.offerDate = offerDate;
	}
	public String getOfferAcceptedDate() {
		return offerAcceptedDate;
	}
	public void setOfferAcceptedDate(String offerAcceptedDate) {
		this.offerAcceptedDate = offerAcceptedDate;
	}
	public boolean isReadInd() {
		return readInd;
	}
	public void setReadInd(boolean readInd) {
		this.readInd = readInd;
	}
	public String getDateCreate() {
		return dateCreate;
	}
	public void setDateCreate(String dateCreate) {
		this.dateCreate = dateCreate;
	}
}
