/*
 * Bundles a BaseActivity with a String array of parameters in one mutable object; the constructor
 * and setters keep the given references as they are, and the getters return those same references.
 */
package sg.eldaza.mobile.domain;

import sg.eldaza.mobile.activity.BaseActivity;

/**
 * This vo is for activity to pass parameters to another activity.
 */
public class ActivityParamVO {

	private BaseActivity currentContext;
	private String[] params;

	public ActivityParamVO(BaseActivity currentContext, String[] params) {
		this.currentContext = currentContext;
		this.params = params;
	}

	public BaseActivity getCurrentContext() {
		return currentContext;
	}

	public void setCurrentContext(BaseActivity currentContext) {
		this.currentContext = currentContext;
	}

	public String[] getParams() {
		return params;
	}

	public void setParams(String[] params) {
		this.params = params;
	}

}
