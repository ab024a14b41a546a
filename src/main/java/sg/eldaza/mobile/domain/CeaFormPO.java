/*
 * Holds a form's id and its list of sections, which can be set whole or appended one at a time.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class CeaFormPO {
	
	Integer formId;
	List<CeaFormSectionPO> sections;
	
	public Integer getFormId() {
		return formId;
	}
	public void setFormId(Integer formId) {
		this.formId = formId;
	}
	public List<CeaFormSectionPO> getSections() {
		return sections;
	}
	public void setSections(List<CeaFormSectionPO> sections) {
		this.sections = sections;
	}
	
	/**
	 * Creates the list on first add, so appending works without setSections; otherwise it appends
	 * to the stored list.
	 */
	public void addCeaFormSectionPO(CeaFormSectionPO ceaFormSectionPO) {
		if (this.sections == null) {
			this.sections = new ArrayList<CeaFormSectionPO>();
		}
		this.sections.add(ceaFormSectionPO);
	}
}
