package sg.eldaza.mobile.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.AbsSpinner;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.ForType;

import host.AppRule;
import host.Platform;
import androidx.viewpager.widget.ViewPager;

import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.MyListingsActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SrxCirclesPostEditListingActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp", shadows = MyListingsCreateJobsTest.DeviceAbsSpinner.class)
public class MyListingsCreateJobsTest {

	/**
	 * Host side: Robolectric's spinner shadow calls onItemSelected at once on every
	 * setSelection(int), even on an empty adapter or for the item already selected. On a device
	 * setSelection only records the next position, and the next layout reports a selection only
	 * when the adapter has that item and it differs from the one selected before. This shadow
	 * keeps the device's rule (a handler that redraws the page does not recurse).
	 */
	@Implements(AbsSpinner.class)
	public static class DeviceAbsSpinner extends ShadowAbsSpinner {
		@RealObject
		AbsSpinner real;

		@Implementation
		@Override
		protected void setSelection(int position) {
			SpinnerAdapter adapter = real.getAdapter();
			if (adapter != null && position >= 0 && position < adapter.getCount() && position != real.getSelectedItemPosition()) {
				super.setSelection(position);
			} else {
				reflector(Direct.class, real).setSelection(position);
			}
		}

		@ForType(AbsSpinner.class)
		interface Direct {
			@org.robolectric.util.reflector.Direct
			void setSelection(int position);
		}
	}

	@Rule
	public AppRule app = new AppRule();

	/** Logs in with a subscription that passes the gate and opens "Create listing" from the drawer. */
	private SrxCirclesPostEditListingActivity createFromDrawer() {
		app.server().grantSubscription(AppRule.EMAIL, "LTA");
		MainActivity main = app.launchLoggedIn();
		main.findViewById(R.id.quickMenu_createListing).performClick();
		Platform.settle();
		return app.follow(main, SrxCirclesPostEditListingActivity.class);
	}

	/** Types into the address search and picks the first suggestion, as a tap on its row does. */
	private static void pickAddress(SrxCirclesPostEditListingActivity create, String typed, String shown) {
		AutoCompleteTextView search = create.findViewById(R.id.autoCompleteTextView_search);
		search.setText(typed);
		AppRule.settleUntil(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0
				&& String.valueOf(search.getAdapter().getItem(0)).contains(typed));
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		AppRule.settleUntil(() -> AppRule.text(create).contains(shown));
	}

	private static void assertShows(String screen, String... texts) {
		for (String t : texts) {
			assertTrue("missing \"" + t + "\" in:\n" + screen, screen.contains(t));
		}
	}

	@Test
	public void job36_createListingFromDrawerShowsInMyListings() {
		SrxCirclesPostEditListingActivity create = createFromDrawer();
		AppRule.settleUntil(() -> ((Spinner) create.findViewById(R.id.spinner_tenure)).getCount() > 1);
		assertShows(AppRule.text(create), "Step 1 of 7", "Select tenure");

		pickAddress(create, "Toh Tuck", "Parc Palais");
		create.findViewById(R.id.imageView_save).performClick();
		Platform.settle();
		AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
		save.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppRule.settleUntil(create::isFinishing);
		assertTrue(AppRule.text(create), create.isFinishing());

		MainActivity main = app.launch();
		app.tap(main, "Post and manage my listings");
		MyListingsActivity listings = app.follow(main, MyListingsActivity.class);
		listings.findViewById(R.id.textView_draft).performClick();
		AppRule.settleUntil(() -> AppRule.text(listings).contains("Parc Palais"));
		assertShows(AppRule.text(listings), "Parc Palais", "Draft (4)");
	}

	@Test
	public void job36_editorRefusesToGoOnOrSaveWithoutAnAddress() {
		SrxCirclesPostEditListingActivity create = createFromDrawer();
		// Saving from step 1 with no address chosen: the app names the first gap and sends nothing.
		create.findViewById(R.id.imageView_save).performClick();
		Platform.settle();
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Empty postal code");
		ShadowDialog.getLatestDialog().dismiss();

		// Fewer than four letters start no address search.
		AutoCompleteTextView search = create.findViewById(R.id.autoCompleteTextView_search);
		search.setText("Toh");
		Platform.settle();
		assertTrue(search.getAdapter() == null || search.getAdapter().getCount() == 0);

		// Swiping on to step 2 checks step 1 again.
		((ViewPager) create.findViewById(R.id.viewPager_pages)).setCurrentItem(1, false);
		Platform.settle();
		assertShows(AppRule.text(ShadowDialog.getLatestDialog()), "Empty postal code");
		assertTrue(!create.isFinishing());
	}
}
