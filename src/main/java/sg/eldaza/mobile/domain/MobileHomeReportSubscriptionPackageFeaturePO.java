/*
 * Pairs one feature description with two string lists, its subfeatures and the packages it applies
 * to. Both lists have no initial value and are replaced wholesale by their setters.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

/**
 * POJO class for home report subscription package features. 
 */
public class MobileHomeReportSubscriptionPackageFeaturePO {

	private String description;

    private List<String> subfeatures;

    /**
     * Stays null until set; the class does not check its entries against any package list.
     */
    private List<String> packageApplicability;
    
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public List<String> getSubfeatures() {
		return subfeatures;
	}
	public void setSubfeatures(List<String> subfeatures) {
		this.subfeatures = subfeatures;
	}

	public List<String> getPackageApplicability() {
		return packageApplicability;
	}
	public void setPackageApplicability(List<String> packageApplicability) {
		this.packageApplicability = packageApplicability;
	}
    
    
}
