/*
 * Base class for fragments hosted by NPMProjectInformationActivity. onCreate caches the host and
 * its project, which the title and unattended-client helpers rely on. onStart re-runs the
 * implementAccessControl hook on every start. Helpers handle the screenshot, focus and view
 * recycling, and several empty methods are left for subclasses to override.
 */
package sg.eldaza.mobile.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.NPMProjectSelectionActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;

public class NPMBaseFragment extends Fragment {
	
	protected MarketingCircleNewProjectProfilePO projectPO;
	protected NPMProjectInformationActivity activity;
	protected Bitmap blurBitMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires that host, and onCreate must run before populatePageTitle or
		// updateUnattendedClientNumber use these fields.
		activity = (NPMProjectInformationActivity)getActivity();
		projectPO = activity.getProjectPO();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so access rules are re-applied when the user returns from another
		// screen.
		implementAccessControl();
	}

	protected void implementAccessControl() {}

	protected Bitmap getScreenShot(NPMProjectInformationActivity activity, View view){
		// Captures only the frameLayout_screen child, so the given view must contain that id.
		return ImageUtil.getBitmapFromView(activity, (FrameLayout) view.findViewById(R.id.frameLayout_screen));
    }

	protected void populatePageTitle(View view, String title) {
		Log.i("project data", projectPO.getProjectName());
		((TextView)view.findViewById(R.id.textView_title)).setText(projectPO.getProjectName());
		((TextView)view.findViewById(R.id.textView_subtitle)).setText(title);
		// The logo is shared statically from the selection screen; when it is null, the layout's
		// own image is kept.
		if(NPMProjectSelectionActivity.AGENCY_LOGO_DRAWABLE !=null){
			ImageView imageView_agencyLogo = (ImageView)view.findViewById(R.id.imageView_agencyLogo);
			imageView_agencyLogo.setImageDrawable(NPMProjectSelectionActivity.AGENCY_LOGO_DRAWABLE);
            imageView_agencyLogo.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	}

	protected void updateUnattendedClientNumber(JSONObject callResult) {
		activity.updateUnattendedClientNumber(callResult);
	}

	protected void refreshClientManagementScreen(JSONObject callResult) {}

	public void refresh(){
	}

	public void refresh(boolean refreshButtons) {
	}

	protected void focusTo(NPMProjectInformationActivity activity, EditText firstInvalidField) {
		boolean focus = firstInvalidField.requestFocus();
		// The keyboard is forced visible only when the field actually took focus.
		if (focus){
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	protected void recycleViews(View view){
		UIUtil.unbindDrawables(view);
		// Both calls only request a collection after the drawables are unbound; neither call
		// guarantees one runs.
		System.gc();
		Runtime.getRuntime().gc();
	}

	public void showMainScreen(boolean resetStack){}
	
}
