package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a CEA form as the server sends it: a title, a subtitle and its rows.
 */
public class CeaFormSectionPO {

	private String sectionTitle;
	private String sectionSubtitle;
	private List<CeaFormRowPO> rowArray = new ArrayList<CeaFormRowPO>();

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public String getSectionSubtitle() {
		return sectionSubtitle;
	}

	public void setSectionSubtitle(String sectionSubtitle) {
		this.sectionSubtitle = sectionSubtitle;
	}

	public List<CeaFormRowPO> getRowArray() {
		return rowArray;
	}

	public void setRowArray(List<CeaFormRowPO> rowArray) {
		this.rowArray = rowArray;
	}
}
