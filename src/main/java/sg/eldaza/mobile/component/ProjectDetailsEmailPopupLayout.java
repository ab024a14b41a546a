package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.fragment.NPMProjectDetailsFragment;

/**
 * Pop-up (root of the project_details_email layout) for emailing a project's details to clients.
 * Addresses are typed or added from the client list into one comma-separated field. Send opens
 * the email app with the project's name, address and public link; Cancel closes the pop-up.
 */
public class ProjectDetailsEmailPopupLayout extends RelativeLayout {
	private NPMProjectDetailsFragment fragment;
	private MarketingCircleNewProjectProfilePO projectPO;

	public ProjectDetailsEmailPopupLayout(Context context) {
		super(context);
	}

	public ProjectDetailsEmailPopupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Wires the buttons; call once after inflating.
	 */
	public void init(NPMProjectDetailsFragment fragment, MarketingCircleNewProjectProfilePO projectPO) {
		this.fragment = fragment;
		this.projectPO = projectPO;
		findViewById(R.id.textView_cancel).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View view) {
				ProjectDetailsEmailPopupLayout.this.fragment.hideEmailPopup();
			}
		});
		findViewById(R.id.textView_send).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View view) {
				sendEmail();
			}
		});
	}

	public void setProjectPO(MarketingCircleNewProjectProfilePO projectPO) {
		this.projectPO = projectPO;
	}

	private void sendEmail() {
		String addresses = ((EditText) findViewById(R.id.editText_emailAdd)).getText().toString().trim();
		if (StringUtil.isNullOrEmpty(addresses)) {
			UIUtil.showToastBottom(getContext(), "Please enter an email address.");
			return;
		}
		String content = projectPO.getProjectName() + "<br/>";
		if (!StringUtil.isNullOrEmpty(projectPO.getAddress())) {
			content += projectPO.getAddress() + "<br/>";
		}
		if (!StringUtil.isNullOrEmpty(projectPO.getPublicLink())) {
			content += "<br/><a href='" + projectPO.getPublicLink() + "'>" + projectPO.getPublicLink() + "</a><br/>";
		}
		EmailUtil.sendHTMLEmail(getContext(), addresses, "Project '" + projectPO.getProjectName() + "'", content);
		fragment.hideEmailPopup();
	}
}
