/*
 * Signs the user in to an external listing portal through the app's own server, fetches their
 * active listings, splits them into imported and not-imported tabs, and imports a chosen subset
 * one request at a time. Every server call goes to the same cobroke endpoint with an action
 * parameter and portalType 1, and the response callbacks fill the shared importedList and
 * unimportedList. pgList is the one list the adapter shows; it is rebuilt in place from whichever
 * cached list sub_tab selects, and a disclaimer entry is appended when it is non-empty. Imports
 * are chained: each response starts the next request, and progress counters live in fields.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.PGListingDetailAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.PGListingPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class PGImportActivity extends BaseActivity {

	private LinearLayout pgLoginLayout, pgListingLayout;
	private ListView pgListView;
	private TextView textViewListingCount, textViewTitle, textViewLogout, textViewUnimported, textViewImported;
	private EditText editText_email, editText_password;
	private Button btnLogin, btnSelect, btnCancel, btnImport;
	private CheckBox checkBoxAll;
	private ImageView imageViewBack;

	private PGListingDetailAdapter pgAdapter;
	/**
	 * Backing list of the adapter, so it is only changed in place with clear and addAll and never
	 * reassigned; when it holds listings, its last item is the disclaimer entry.
	 */
	List<PGListingPO> pgList = new ArrayList<PGListingPO>();
	/**
	 * Queue of listings chosen for import; its head is the listing currently being sent and is
	 * removed after each response.
	 */
	List<PGListingPO> toImportListings = new ArrayList<PGListingPO>();
	/**
	 * Last "result" object from a login or listing fetch; Cancel parses its "listings" again to
	 * rebuild the tab lists.
	 */
	private JSONObject jsonPGObject;
	/**
	 * Holds TAB_UNIMPORTED or TAB_IMPORTED and decides which cached list fills pgList after login
	 * and Cancel.
	 */
	private String sub_tab;
	private String TAB_UNIMPORTED = "UnImported";
	private String TAB_IMPORTED = "Imported";
	private List<PGListingPO> importedList = new ArrayList<PGListingPO>();
	private List<PGListingPO> unimportedList = new ArrayList<PGListingPO>();

	/**
	 * Size of the import batch, set once when it starts and used as the denominator of the loading
	 * message.
	 */
	private int leftToImportListings = 0;
	/**
	 * Incremented before each request, so it is the 1-based position of the request in flight:
	 * with 3 selected the messages read 1/3, 2/3, 3/3.
	 */
	private int alreadyImportedListing = 0;
	private int successfulImport = 0;
	private int failedImport = 0;
	/**
	 * Adapter positions of the selected rows, in the same order as toImportListings; its head is
	 * consumed with each response to mark the matching row.
	 */
	private ArrayList<Integer> importListingIndex = new ArrayList<Integer>();

	/**
	 * Set once an import is confirmed, so the back button returns RESULT_OK and the caller can
	 * tell something may have changed.
	 */
	private boolean changesMade = false;

	@Override
	int getRootLayout() {
		return R.layout.pg_main;
	}

	/**
	 * Binds the views, wires every click listener and then starts the first listing fetch for the
	 * not-imported tab; if the server answers with an error, the login form is shown instead.
	 */
	@Override
	void setViews() {
		imageViewBack = (ImageView) this.findViewById(R.id.imageView_back);
		textViewTitle = (TextView) this.findViewById(R.id.textView_title);
		textViewLogout = (TextView) this.findViewById(R.id.textview_logout);
		pgLoginLayout = (LinearLayout) findViewById(R.id.pgLoginLayout);
		pgListingLayout = (LinearLayout) findViewById(R.id.layout_pgListing);
		btnLogin = (Button) findViewById(R.id.buttonLogin);
		editText_email = (EditText) findViewById(R.id.editText_email);
		editText_password = (EditText) findViewById(R.id.editText_password);

		pgListView = (ListView) findViewById(R.id.listView_PG);
		textViewListingCount = (TextView) findViewById(R.id.textview_total_listing_count);
		btnSelect = (Button) findViewById(R.id.btnSelect);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnImport = (Button) findViewById(R.id.btnImport);
		checkBoxAll = (CheckBox) findViewById(R.id.listings_checkAll);
		checkBoxAll.setVisibility(View.GONE);

		textViewUnimported = (TextView) findViewById(R.id.textViewNot_Imported);
		textViewImported = (TextView) findViewById(R.id.textViewImported);

		sub_tab = TAB_UNIMPORTED;

		configureActions();

		imageViewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (changesMade) {
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_CANCELED);
				}
				onBackPressed();
			}
		});

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = editText_email.getText().toString();
				String password = editText_password.getText().toString();
				// No request is sent when either field is blank; the header checkbox is still
				// unchecked below in both cases.
				if (StringUtil.isNullOrEmpty(email) || StringUtil.isNullOrEmpty(password)) {
					Toast.makeText(PGImportActivity.this, "Please provide your GURU account", Toast.LENGTH_LONG).show();
				} else {
					UIUtil.hideKeyboard(PGImportActivity.this);
					loginToPG(email, password);
				}
				checkBoxAll.setChecked(false);
			}
		});

		textViewLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.getAlertDialogBuilder(PGImportActivity.this).setMessage("Are you sure to Logout?")
						.setPositiveButton("NO", null).setNegativeButton("YES", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Map<String, String> params = new HashMap<String, String>();
								params.put("action", "logout");
								params.put("portalType", "1");
								new SimpleRequestResponseTask(PGImportActivity.this, PackageUtil.getBaseUrl(PGImportActivity.this)
										+ "/mobile/cobroke/external.cobroke", params, null, new SimpleRequestResponseTaskInterface() {
									@Override
									public void handleResponse(JSONObject response) throws Exception {
										if (response.has("result")) {
											String responseString = response.getString("result");
											if (responseString.equals("success")) {
												// The login form appears only when the server
												// reports "success"; any other reply leaves the
												// current view as it is.
												showLoginView();
											}
										}
									}

								}).setCloseWhenError(false).execute();
								// Local state is cleared right after the request is queued,
								// without waiting for its response.
								checkBoxAll.setChecked(false);
								checkBoxAll.setVisibility(View.GONE);

								clearCheckBoxes(false);
								importedList.clear();
								unimportedList.clear();

								pgList.clear();
								pgAdapter.notifyDataSetChanged();

								// sub_tab was just set to unimported, so the first branch is the
								// one taken here.
								sub_tab = TAB_UNIMPORTED;
								if (sub_tab.equals(TAB_UNIMPORTED)) {
									textViewUnimported.setBackgroundResource(R.drawable.textunderline);
									textViewImported.setBackgroundResource(0);
								} else if (sub_tab.equals(TAB_IMPORTED)) {
									textViewUnimported.setBackgroundResource(0);
									textViewImported.setBackgroundResource(R.drawable.textunderline);
								} else {
									sub_tab = TAB_UNIMPORTED;
									textViewUnimported.setBackgroundResource(R.drawable.textunderline);
									textViewImported.setBackgroundResource(0);
								}
							}
						}).create().show();
			}
		});

		checkBoxAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				checkBoxAllClick(checked);
			}
		});

		if (sub_tab.equals(TAB_UNIMPORTED)) {
			textViewUnimported.setBackgroundResource(R.drawable.textunderline);
			textViewImported.setBackgroundResource(0);
		} else if (sub_tab.equals(TAB_IMPORTED)) {
			textViewUnimported.setBackgroundResource(0);
			textViewImported.setBackgroundResource(R.drawable.textunderline);
		} else {
			sub_tab = TAB_UNIMPORTED;
			textViewUnimported.setBackgroundResource(R.drawable.textunderline);
			textViewImported.setBackgroundResource(0);
		}

		textViewImported.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sub_tab = TAB_IMPORTED;
				textViewUnimported.setBackgroundResource(0);
				textViewImported.setBackgroundResource(R.drawable.textunderline);
				pgList.clear();
				// With no cached imported listings, the server is asked again; pgList stays empty
				// until that callback refills it, so the count below shows 0 in the meantime.
				if (importedList.isEmpty()) {
					showPGListing(true);
				} else {
					pgList.addAll(importedList);
				}
				checkBoxAll.setChecked(false);
				checkBoxAll.setVisibility(View.GONE);
				clearCheckBoxes(false);

				// The count text is taken after this append, so it includes the disclaimer row.
				if (pgList.size() > 0)
					pgList.add(PGImportActivity.this.getDisclaimerPO());

				if (pgAdapter != null)
					pgAdapter.notifyDataSetChanged();

				textViewListingCount.setText(pgList.size() + " " + getString(R.string.imported));
			}
		});

		textViewUnimported.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				textViewUnimported.setBackgroundResource(R.drawable.textunderline);
				sub_tab = TAB_UNIMPORTED;
				textViewImported.setBackgroundResource(0);
				pgList.clear();
				// Mirrors the imported tab: an empty cache triggers a fresh fetch for the
				// not-imported tab, otherwise the cached list is shown at once.
				if (unimportedList.isEmpty()) {
					showPGListing(false);
				} else {
					pgList.addAll(unimportedList);
				}
				checkBoxAll.setChecked(false);
				checkBoxAll.setVisibility(View.GONE);
				clearCheckBoxes(false);

				if (pgList.size() > 0)
					pgList.add(PGImportActivity.this.getDisclaimerPO());

				if (pgAdapter != null)
					pgAdapter.notifyDataSetChanged();

				textViewListingCount.setText(pgList.size() + " " + getString(R.string.notImported));

			}
		});

		showPGListing(false);
	}

	/**
	 * Tab labels are built from the cached lists, so unlike the count text they never include the
	 * disclaimer row.
	 */
	private void updateListingNumbers() {
		textViewImported.setText("Imported (" + importedList.size() + " )");
		textViewUnimported.setText("Not Imported (" + unimportedList.size() + " )");
	}

	/**
	 * Checking fills a new state array with true for every adapter row, the disclaimer included;
	 * unchecking installs an all-false array while leaving the checkboxes shown. invalidateViews
	 * redraws the visible rows and changeImportCount refreshes the button label.
	 */
	private void checkBoxAllClick(boolean checked) {
		if (checked) {
			boolean[] tempState = new boolean[pgAdapter.getCount()];
			Arrays.fill(tempState, true);
			pgAdapter.checkBoxState = tempState;
			changeImportCount();
			pgListView.invalidateViews();
		} else {
			clearCheckBoxes(true);
			pgListView.invalidateViews();
			changeImportCount();
		}
	}

	/**
	 * Fetches the active listings and displays the tab chosen by importedFlag; an "error" key in
	 * the response sends the user to the login form, so this doubles as the session check on
	 * entry.
	 */
	private void showPGListing(Boolean importedFlag) {
		UIUtil.hideKeyboard(this);
		// The caches are emptied before the request, so until it answers the tab handlers see
		// empty lists.
		importedList.clear();
		unimportedList.clear();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getActiveListings");
		params.put("portalType", "1");
		new SimpleRequestResponseTask(PGImportActivity.this, PackageUtil.getBaseUrl(PGImportActivity.this) + "/mobile/cobroke/external.cobroke", params,
				null, new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {

						if (response.has("error")) {
							showLoginView();
						} else if (response.has("result")) {
							pgList.clear();
							JSONObject jsonObject = response.getJSONObject("result");
							jsonPGObject = jsonObject;
							List<PGListingPO> allList = new Gson().fromJson(jsonObject.getString("listings"), new TypeToken<List<PGListingPO>>() {
							}.getType());
							for (int i = 0; i < allList.size(); i++) {
								PGListingPO po = allList.get(i);
								// A listing counts as imported only when imported equals "true"
								// exactly; the next loop takes null, empty or "false" as not
								// imported. Any other value, such as "TRUE", lands in neither list
								// because equals is case-sensitive.
								if (!StringUtil.isNullOrEmpty(po.imported) && po.imported.equals("true")) {
									importedList.add(po);
								}
							}
							for (int i = 0; i < allList.size(); i++) {
								PGListingPO po = allList.get(i);
								if (StringUtil.isNullOrEmpty(po.imported)) {
									unimportedList.add(po);
								} else if (!StringUtil.isNullOrEmpty(po.imported) && po.imported.equals("false")) {
									unimportedList.add(po);
								}
							}
							if (importedFlag) {
								pgList.addAll(importedList);
							} else {
								pgList.addAll(unimportedList);
							}
							if (pgList.size() > 0)
								pgList.add(PGImportActivity.this.getDisclaimerPO());

							// The adapter is created once, on the first successful load, and bound
							// to pgList; later loads only notify it.
							if (pgAdapter == null) {
								pgAdapter = new PGListingDetailAdapter(PGImportActivity.this, pgList, false);
								pgListView.setAdapter(pgAdapter);
							}
							pgAdapter.notifyDataSetChanged();
							Integer listingCount = pgList.size();
							if (importedFlag)
								textViewListingCount.setText(listingCount + " " + getString(R.string.imported));
							else
								textViewListingCount.setText(listingCount + " " + getString(R.string.notImported));

							updateListingNumbers();
							showPGListingView();
						}

					}

				}).setCloseWhenError(false).setCheckResponse(false).execute();
	}

	/**
	 * Builds the trailing disclaimer entry: a fresh PGListingPO whose only field set is
	 * isDisclaimer.
	 */
	private PGListingPO getDisclaimerPO() {
		PGListingPO po = new PGListingPO();
		po.isDisclaimer = true;
		return po;
	}

	private void showLoginView() {
		pgLoginLayout.setVisibility(View.VISIBLE);
		textViewTitle.setText("Connect Account");
		textViewLogout.setVisibility(View.GONE);
		pgListingLayout.setVisibility(View.GONE);
	}

	/**
	 * Returns the listing screen to its idle state, with only Select shown and the header checkbox
	 * hidden.
	 */
	private void showPGListingView() {
		checkBoxAll.setVisibility(View.GONE);
		btnSelect.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.GONE);
		btnImport.setVisibility(View.GONE);
		pgListingLayout.setVisibility(View.VISIBLE);
		textViewTitle.setText("GURU Dashboard");
		textViewLogout.setVisibility(View.VISIBLE);
		pgLoginLayout.setVisibility(View.GONE);
	}

	/**
	 * Sends the credentials; a successful reply has the same "result"/"listings" shape as the
	 * listing fetch and is split the same way, but the tab shown follows sub_tab rather than a
	 * parameter.
	 */
	private void loginToPG(String email, String password) {
		importedList.clear();
		unimportedList.clear();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "login");
		params.put("portalType", "1");
		params.put("portalUsername", email);
		params.put("portalPassword", password);

		new SimpleRequestResponseTask(PGImportActivity.this, PackageUtil.getBaseUrl(PGImportActivity.this) + "/mobile/cobroke/external.cobroke", params,
				null, new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {
						if (response.has("error")) {
							showLoginView();
						} else if (response.has("result")) {
							JSONObject jsonObject = response.getJSONObject("result");
							jsonPGObject = jsonObject;
							List<PGListingPO> allList = new Gson().fromJson(jsonObject.getString("listings"), new TypeToken<List<PGListingPO>>() {
							}.getType());
							for (int i = 0; i < allList.size(); i++) {
								PGListingPO po = allList.get(i);
								if (!StringUtil.isNullOrEmpty(po.imported) && po.imported.equals("true")) {
									importedList.add(po);
								}
							}
							for (int i = 0; i < allList.size(); i++) {
								PGListingPO po = allList.get(i);
								if (StringUtil.isNullOrEmpty(po.imported)) {
									unimportedList.add(po);
								} else if (!StringUtil.isNullOrEmpty(po.imported) && po.imported.equals("false")) {
									unimportedList.add(po);
								}
							}
							if (sub_tab.equals(TAB_IMPORTED)) {
								pgList.addAll(importedList);
							} else {
								pgList.addAll(unimportedList);
							}
							if (pgList.size() > 0)
								pgList.add(PGImportActivity.this.getDisclaimerPO());

							if (pgAdapter == null) {
								pgAdapter = new PGListingDetailAdapter(PGImportActivity.this, pgList, false);
								pgListView.setAdapter(pgAdapter);
							}
							pgAdapter.notifyDataSetChanged();
							Integer listingCount = pgList.size();
							if (sub_tab.equals(TAB_IMPORTED))
								textViewListingCount.setText(listingCount + " " + getString(R.string.imported));
							else
								textViewListingCount.setText(listingCount + " " + getString(R.string.notImported));

							updateListingNumbers();
							showPGListingView();
						}

					}

				}).setCloseWhenError(false).execute();
	}

	/**
	 * Select enters selection mode, Cancel leaves it and rebuilds the list, and Import asks for
	 * confirmation and starts the chained import.
	 */
	private void configureActions() {
		btnSelect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btnCancel.setVisibility(View.VISIBLE);
				btnImport.setVisibility(View.VISIBLE);
				btnImport.setText("Import");
				btnSelect.setVisibility(View.GONE);
				checkBoxAll.setChecked(false);
				checkBoxAll.setVisibility(View.VISIBLE);
				// Shows the row checkboxes with every row unchecked, sized to the current adapter
				// count.
				clearCheckBoxes(true);
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btnSelect.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.GONE);
				btnImport.setVisibility(View.GONE);
				checkBoxAll.setVisibility(View.GONE);
				checkBoxAll.setChecked(false);
				clearCheckBoxes(false);
				// The list is rebuilt from jsonPGObject; a cached list is reused when non-empty
				// and only split again from the JSON when empty.
				pgList.clear();
				pgAdapter.notifyDataSetChanged();
				List<PGListingPO> allList = null;
				try {
					allList = new Gson().fromJson(jsonPGObject.getString("listings"), new TypeToken<List<PGListingPO>>() {
					}.getType());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (sub_tab.equals(TAB_IMPORTED)) {
					if (importedList.size() <= 0) {
						for (int i = 0; i < allList.size(); i++) {
							PGListingPO po = allList.get(i);
							if (!StringUtil.isNullOrEmpty(po.imported) && po.imported.equals("true")) {
								importedList.add(po);
							}
						}
					}
					pgList.addAll(importedList);
				} else {
					if (unimportedList.size() <= 0) {
						for (int i = 0; i < allList.size(); i++) {
							PGListingPO po = allList.get(i);
							if (StringUtil.isNullOrEmpty(po.imported)) {
								unimportedList.add(po);
							} else if (!StringUtil.isNullOrEmpty(po.imported) && po.imported.equals("false")) {
								unimportedList.add(po);
							}
						}
					}
					pgList.addAll(unimportedList);
				}
				pgAdapter.notifyDataSetChanged();
				pgListView.invalidateViews();
			}
		});

		btnImport.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UIUtil.getAlertDialogBuilder(PGImportActivity.this).setMessage("Do you want to import all these listings?")
						.setPositiveButton("NO", null).setNegativeButton("YES", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Counters restart for each batch, so the summary dialog reports
								// only this run.
								successfulImport = 0;
								failedImport = 0;
								alreadyImportedListing = 0;
								changesMade = true;
								toImportListings.clear();
								importListingIndex.clear();
								pgListView.invalidateViews();
								// The selected listings and their row positions are read from the
								// adapter here; when nothing is selected no request is sent.
								toImportListings = pgAdapter.getSelectedListings();
								importListingIndex = pgAdapter.getSelectedListingIndex();

								if (toImportListings.size() > 0) {
									leftToImportListings = toImportListings.size();
									PGListingPO po = toImportListings.get(0);
									importPGListingOneByOne(po);
								}
							}
						}).create().show();
			}
		});
	}

	/**
	 * Sends one importListing request. Its callback counts the outcome, marks the row at the head
	 * of importListingIndex, drops the head of toImportListings and recurses with the new head, so
	 * at most one import request is active at a time. When the queue empties it shows a summary:
	 * with 3 selected and the second failing it reads "Succeed 2, Failed 1".
	 */
	private void importPGListingOneByOne(final PGListingPO listingPO) {
		// Incremented before the loading message is built below, so that message shows this
		// request's own position.
		alreadyImportedListing++;
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "importListing");
		params.put("portalType", "1");
		params.put("listingId", listingPO.listing_id);

		new SimpleRequestResponseTask(PGImportActivity.this, PackageUtil.getBaseUrl(PGImportActivity.this) + "/mobile/cobroke/external.cobroke", params,
				null, new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {
						// An "error" key marks a failure and its text goes to the row; any
						// response without one counts as a success.
						if (response.has("error")) {
							failedImport++;
							if (importListingIndex.size() > 0) {
								int index = importListingIndex.get(0);
								updateError(response.getString("error"), index);
								importListingIndex.remove(0);
							}
						} else {
							successfulImport++;
							if (importListingIndex.size() > 0) {
								int index = importListingIndex.get(0);
								updateView(index);
								importListingIndex.remove(0);
							}
						}

						// The head of the queue is the listing whose response just arrived, so it
						// is removed before deciding whether another request follows.
						if (toImportListings.size() > 0) {
							toImportListings.remove(0);
							if (toImportListings.size() > 0) {
								PGListingPO poNew = toImportListings.get(0);
								importPGListingOneByOne(poNew);
							} else {
								pgAdapter.notifyDataSetChanged();
								UIUtil.getAlertDialogWithoutTitle(PGImportActivity.this, "Listings Imported \nSucceed " + successfulImport + ", Failed "+ failedImport).show();
							}
						} else {
							pgAdapter.notifyDataSetChanged();
							UIUtil.getAlertDialogWithoutTitle(PGImportActivity.this, "Listings Imported \nSucceed " + successfulImport + ", Failed "+ failedImport).show();
						}
					}
				}).setCloseWhenError(false).setCheckResponse(false)
				.setLoadingTitleMessage(null, getString(R.string.pg_ImportListing) + " " + alreadyImportedListing + "/" + leftToImportListings)
				.execute();
	}

	/**
	 * flag sets whether row checkboxes are shown; the state array is replaced with an all-false
	 * one sized to the current adapter count, so it needs pgAdapter to exist.
	 */
	private void clearCheckBoxes(boolean flag) {
		pgAdapter.showCheckBox = flag;
		pgAdapter.checkBoxState = new boolean[pgAdapter.getCount()];
	}

	/**
	 * Marks the listing as imported (isImportSucceed 1) on the model, then patches its row
	 * directly if it is on screen. getChildAt takes an index relative to the first visible row, so
	 * a row scrolled out of view gives null and only the model is changed.
	 */
	private void updateView(int listPosition) {
		PGListingPO thisListing = pgAdapter.getItem(listPosition);
		thisListing.isImportSucceed = 1;
		thisListing.errorMessage = "";
		View v = pgListView.getChildAt(listPosition - pgListView.getFirstVisiblePosition());
		if (v == null) {
			return;
		}
		TextView textViewErrorMsg = (TextView) v.findViewById(R.id.textViewErrorMsg);
		textViewErrorMsg.setVisibility(View.GONE);
		textViewErrorMsg.setText("");
		ImageView image = (ImageView) v.findViewById(R.id.imgViewMark);
		image.setImageResource(R.drawable.correct_mark);
		image.setVisibility(View.VISIBLE);
	}

	/**
	 * Failure counterpart of updateView: stores isImportSucceed 2 and the server message on the
	 * model, then shows the message, a red background and a cross on the row if it is visible.
	 */
	private void updateError(String message, int listPosition) {

		PGListingPO thisListing = pgAdapter.getItem(listPosition);
		thisListing.isImportSucceed = 2;
		thisListing.errorMessage = message;

		View v = pgListView.getChildAt(listPosition - pgListView.getFirstVisiblePosition());

		if (v == null) {
			return;
		}

		TextView textViewErrorMsg = (TextView) v.findViewById(R.id.textViewErrorMsg);
		textViewErrorMsg.setVisibility(View.VISIBLE);
		textViewErrorMsg.setText(message);

		v.setBackgroundColor(getResources().getColor(R.color.error_bg_red));

		ImageView image = (ImageView) v.findViewById(R.id.imgViewMark);
		image.setImageResource(R.drawable.red_cross);
		image.setVisibility(View.VISIBLE);
	}

	/**
	 * setChecked does not fire the header box's OnClickListener, so other code can sync its state
	 * without triggering select-all or clear-all.
	 */
	public void checkHeaderCheckedBox(boolean flag) {
		checkBoxAll.setChecked(flag);
	}

	/**
	 * Relabels the import button from the adapter's checked count: 3 checked rows gives "Import
	 * (3)", and 0 gives plain "Import".
	 */
	public void changeImportCount() {
		int tempCount = pgAdapter.checkedCount();
		if (tempCount > 0) {
			btnImport.setText("Import" + " (" + tempCount + ")");
		} else {
			btnImport.setText("Import");
		}
	}

	/**
	 * Reads nothing from the intent that opened it.
	 */
	@Override
	void getParametersFromIntent() {
	}

}
