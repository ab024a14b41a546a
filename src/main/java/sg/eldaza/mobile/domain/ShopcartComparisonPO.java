/*
 * Bundles an id, a PDF link, creation and update stamps and the items in one comparison. Items
 * starts as an empty list, so getItems on a new instance never returns null unless setItems is
 * later given null.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class ShopcartComparisonPO {

	private Integer id;
	private String pdfUrl;
	private String dateCreate;
	private String dateUpd;
	/**
	 * getItems hands out this list itself, so items a caller adds to it become part of this
	 * object.
	 */
	private List<ShopcartItemPO> items = new ArrayList<ShopcartItemPO>();
	public ShopcartComparisonPO() { }
	public ShopcartComparisonPO(Integer id, String pdfUrl) {
		this.id = id;
		this.pdfUrl = pdfUrl;
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getPdfUrl() {
		return pdfUrl;
	}
	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}
	public List<ShopcartItemPO> getItems() {
		return items;
	}
	public void setItems(List<ShopcartItemPO> items) {
		this.items = items;
	}
	public String getDateCreate() {
		return dateCreate;
	}

	public void setDateCreate(String dateCreate) {
		this.dateCreate = dateCreate;
	}

	public String getDateUpd() {
		return dateUpd;
	}

	public void setDateUpd(String dateUpd) {
		this.dateUpd = dateUpd;
	}
}
