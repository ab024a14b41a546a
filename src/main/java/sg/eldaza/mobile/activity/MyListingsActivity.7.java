package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.dao.UserConfigDao;
import sg.eldaza.mobile.dialog.RepostListingDialog;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

/**
 * Shows the user's listings by tab (active, draft, past) with PDF export, single repost and
 * repost-all flows.
 */
public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {
	private ViewStatus viewStatus;
	
	private JSONObject jsonActive, jsonDraft, jsonPast, jsonTransaction;
	private JSONArray listIDJsons;
	private final List<ListingPO> saleTransactions = new ArrayList<ListingPO>(),
		rentTransactions = new ArrayList<ListingPO>();
	private final List<ListingPO> listingsSelected = new ArrayList<ListingPO>();
	private final List<ListingPO> listingsSelectedForRepost = new ArrayList<ListingPO>();
	private Button btnBottomRepost;
	
	private ImageView imageViewRepostAll, imageViewRefresh;
	private LinearLayout layoutBottomRepostBar, layoutTopTabs;
	private int inEditMode = 0;
	private String tab, subscriptionType;
	private boolean isMultiSelectMode = false;
	
	private SortableAdapter adapter;
	
	private ActionsLinearLayout actionBar;

	private class SortableAdapter extends MultiSectionsAdapter2 {

		public SortableAdapter(final Context context) {
			super(context);
		}

	}

	/**
	 * Drops every cached tab result and both transaction lists, then runs refreshViews 100 ms
	 * later on this thread's looper.
	 */
	private void refreshViewAfterUpdate() {
		jsonActive = null;
		jsonDraft = null;
		jsonPast = null;
		jsonTransaction = null;
		saleTransactions.clear();
		rentTransactions.clear();
		viewStatus = ViewStatus.DEFAULT;
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshViews();
			}
		}, 100);
	}
	
	private List<ActionItem> generateActionBarItems() {
		final List<ActionItem> result = new ArrayList<ActionItem>();
		// Create and sign-exclusive show only in the default state; download PDF and cancel show
		// only while picking listings for PDF.
		result.add(new ActionItem(null, getString(R.string.myListings_createListing), viewStatus == ViewStatus.DEFAULT, new OnClickListener (){
			public void onClick(View v){
				// Creating a listing needs a non-empty subscription type other than NPI or HRH.
				if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equalsIgnoreCase("NPI") && !subscriptionType.equalsIgnoreCase("HRH")) {
					Intent intent = new Intent(MyListingsActivity.this, SrxCirclesPostEditListingActivity.class);
					intent.putExtra("postCircleListingFromType", "CREATE");
					startActivityForResult(intent, 10);
				}
				else {
					UIUtil.getAlertDialog(MyListingsActivity.this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
				}
			}}));
		result.add(new ActionItem(null, getString(R.string.myListings_signExclusive), viewStatus == ViewStatus.DEFAULT, new OnClickListener (){
			public void onClick(View v){
				// Unlike create, a null or empty subscription type is let through here; only NPI
				// and HRH are refused.
				if (!"NPI".equalsIgnoreCase(subscriptionType) && !"HRH".equalsIgnoreCase(subscriptionType)) {
					startActivityForResult(new Intent(MyListingsActivity.this, MyExclusivesMenuActivity.class), 27);
				}
				else {
					UIUtil.getAlertDialog(MyListingsActivity.this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
				}
			}}));
		result.add(new ActionItem(null, getString(R.string.myListings_downloadPdf), viewStatus == ViewStatus.PDF_CLICKED, new OnClickListener (){
			public void onClick(View v){
				if (listingsSelected.size() == 0) {
				    UIUtil.getAlertDialogWithoutTitle(MyListingsActivity.this, getString(R.string.atLeast1Choice)).show();
                } else if (listingsSelected.size() > 50) {	//Maximum generate Pdf from 50 listings
				    UIUtil.getAlertDialog(MyListingsActivity.this, getString(R.string.error), getString(R.string.searchResultListings_exportPDFLimits)).show();
                } else {
                    showPdfListing();
                }
			}}));
		result.add(new ActionItem(null, getString(R.string.cancel), viewStatus == ViewStatus.PDF_CLICKED, new OnClickListener (){
			public void onClick(View v){
				try{
					viewStatus = ViewStatus.DEFAULT;
					listingsSelected.clear();
					inEditMode = 0;
					// Item visibility is worked out from viewStatus only when the list is built,
					// so every change of viewStatus must rebuild and redraw the action bar.
					actionBar.setActionItems(generateActionBarItems());
					actionBar.drawActionBar();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				catch(NullPointerException e){
					e.printStackTrace();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}}));
		// Import and PDF listing are offered only on the active tab in the default state; tab must
		// be non-null when this list is built.
		result.add(new ActionItem(null, "Import", tab.equals("active") && viewStatus == ViewStatus.DEFAULT, new OnClickListener (){
			public void onClick(View v){
				// Import is refused for an empty subscription type and for TRI, LTH, NPI and HRH.
				if (StringUtil.isNullOrEmpty(subscriptionType) || subscriptionType.equalsIgnoreCase("TRI") || subscriptionType.equalsIgnoreCase("LTH") || subscriptionType.equalsIgnoreCase("NPI") || subscriptionType.equalsIgnoreCase("HRH")) {
					UIUtil.getAlertDialogWithoutTitle(MyListingsActivity.this, getString(R.string.subscription_alert)).show();
				}
				else {
					Intent intent = new Intent(MyListingsActivity.this, PGImportActivity.class);
					startActivityForResult(intent, 99);
				}
			}}));
		result.add(new ActionItem(null, getString(R.string.myListings_pdfListing), tab.equals("active") && viewStatus == ViewStatus.DEFAULT, new OnClickListener (){
			public void onClick(View v){
				// Entering PDF mode starts from an empty selection and sets inEditMode to 1;
				// cancel sets it back to 0.
				viewStatus = ViewStatus.PDF_CLICKED;
				listingsSelected.clear();
				inEditMode = 1;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				actionBar.setActionItems(generateActionBarItems());
				actionBar.drawActionBar();
			}}));
		return result;
	}
	
	private void showPdfListing() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyListingsActivity.this, R.style.AlertDialogTheme);
		builder.setTitle("")
			.setItems(new String[] {
					getString(R.string.label_listing_summary_with_contact),
					getString(R.string.label_listing_summary_without_contact),
					getString(R.string.label_listing_with_photo_with_contact),
					getString(R.string.label_listing_with_photo_without_contact)}, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						
						// Maps the picked row to an export option; rows 0 to 3 match the four
						// labels above in order.
						final int pdfOption = (which == 0) ? ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT : (which == 1) ? ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT : (which == 2) ? ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO : (which == 3) ? ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO : (which == 4) ? ViewByListingsFragment.GENERATE_CSV_FILE : 0;
						
						final AlertDialog.Builder builder = new AlertDialog.Builder(MyListingsActivity.this, R.style.AlertDialogTheme);
						builder.setMessage(getString(R.string.searchResultListings_exportPDFPrompt2));
						builder.setCancelable(false);
						builder.setNegativeButton(R.string.cancel, null);						
						
						builder.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								// Each option becomes exportPdf(displayContacts, isSummaryReport):
								// summary with contact is (true, true), photo without contact is
								// (false, false).
								if (pdfOption == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT) {
									exportPdf(true, true);
								} else if (pdfOption == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT) {
									exportPdf(false, true);
								} else if (pdfOption == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO) {
									exportPdf(true, false);
								} else if (pdfOption == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO) {
									exportPdf(false, false);
                                }	  
							}
						});									
						
						builder.create().show();										
																				
					}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					});
		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}
	
	/**
	 * Both flags go to the server as "true" or "false". A response without "url" does nothing.
	 */
	private void exportPdf(final boolean displayContacts, final boolean isSummaryReport) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("action", "exportListingAsPDF");
		params.put("listingPropertyId", generatePdfListingIds());
		params.put("isSummaryReport", String.valueOf(isSummaryReport));
		params.put("displayContacts", String.valueOf(displayContacts));
		// setCloseWhenError(false) is used on every request in this class.
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
				params, null, new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if (json.has("url")) {
							final String url = json.getString("url");
							PdfUtil.DownloadFileFromUrlAndShow(url, MyListingsActivity.this);
                        }
					}
				})
				.setCloseWhenError(false)
				.execute();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final String newTab = intent.getStringExtra("tab");
		// tab must already be set. Only a different tab clears the selection, drops the adapter
		// and reloads; the same tab only closes the quick menu.
		if (! tab.equals(newTab)) {
			tab = newTab;
			viewStatus = ViewStatus.DEFAULT;
			listingsSelected.clear();
			adapter = null;
			closeQuickMenu();
			refreshViews();
		} else {
			closeQuickMenu();
		}
	}

	private void clickRepost(final ListingPO po) {
		new RepostListingDialog(MyListingsActivity.this, po.getId(), new RepostListingDialog.OnActionListener() {
			@Override
			public void onRepostSuccessfully(String message) {
				UIUtil.showToast(MyListingsActivity.this, getString(R.string.repostListingDialog_repostedSuccessfully));
				
				UIUtil.getAlertDialog(MyListingsActivity.this, getString(R.string.app_name), getString(R.string.label_repost_successfully)).show();
				
				// The setting is stored as text and only the exact value "true" refreshes. A
				// repost from the past tab clears both the past and active caches.
				if ("true".equals(UserConfigDao.getAutoRefreshMyListingsAfterRepost(MyListingsActivity.this))) {
					if (tab.equals("active")) {
			        	jsonActive = null;
			        } else if (tab.equals("draft")) {
			        	jsonDraft = null;
			        } else if (tab.equals("past")) {
			        	jsonPast = null;
			        	jsonActive = null;
			        }
			        viewStatus = ViewStatus.DEFAULT;
					refreshViews();
				}
			}
		})
			.setBedroom(po.getRooms())
			.setIsExclusive("YES".equalsIgnoreCase(po.getExclusive()))
			.setListingPhotoUrlFull(StringUtil.isNullOrEmpty(po.getListingPhoto()) ? null : (PackageUtil.getBaseUrl(MyListingsActivity.this) + po.getListingPhoto()))
			.setName(po.getName())
			.setPrice(po.getType(), po.getAskingPrice())
			.setSize(po.getBuilt(), po.getLand(), po.getSubtype())
			.setxValue(po.getxValueCache() != null && !StringUtil.isNullOrEmpty(po.getxValueCache()) ? Integer.valueOf(Integer.parseInt(po.getxValueCache())) : null)
			.setShowAutoRefresh(false)
			.show();
	}
	
	private void findListingIdsOfRepostableListings () {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("action", "findListingIdsOfRepostableListings");
		params.put("liveInd", "true");
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke",
				params, null, new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						// getJSONArray throws when "ids" is absent. The array is kept in
						// listIDJsons because the confirm button of the credit dialog reposts from
						// it.
						final JSONArray jsonArray = json.getJSONArray("ids");
						listIDJsons = jsonArray;
						// The listing count is sent to the credit lookup as a string, e.g. 3 ids
						// give "3".
						if (listIDJsons.length() > 0) {
							loadCreditsAndCost4RepostAll(String.valueOf(jsonArray.length()));
						 }
						else {
							  Toast.makeText(MyListingsActivity.this, "You have nothing to post", Toast.LENGTH_LONG).show();
						 }
					}
				})
				.setCloseWhenError(false)
				.execute();
	}
	
	/**
	 * Asks the server what reposting numOfListings listings would cost and the credit balance,
	 * then shows them for confirmation.
	 */
	private void loadCreditsAndCost4RepostAll (final String numOfListings) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("action", "loadCreditsAndCost");
		params.put("numOfListings", numOfListings);
		params.put("creditOperation", "multipleRepost");
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke",
				params, null, new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						// getString throws when either key is missing; empty values skip the
						// dialog with no message.
						final String postingCost = json.getString("postingCost");
						final String credits = json.getString("credits");
						if (!StringUtil.isNullOrEmpty(postingCost) && !StringUtil.isNullOrEmpty(credits)) {
							showDialogForCredit(numOfListings, credits, postingCost);
						}
					}
				})
				.setCloseWhenError(false)
				.execute();
	}
	
	private void repostMultipleListings(final JSONArray listingIds) {
		 // An empty id list sends no request.
		 if (listingIds.length() > 0) {
			 final Map<String, String> params = new HashMap<String, String>();
			 params.put("action", "repostMultipleListings");
			 params.put("listingIds", listingIds.toString());
			 new SimpleRequestResponseTask(this,
			 		PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke",
			 		params, null, new SimpleRequestResponseTaskInterface() {
			 		 @Override
			 		 public void handleResponse(JSONObject json) throws Exception {
			 			 Toast.makeText(MyListingsActivity.this, "Reposting Successfully", Toast.LENGTH_LONG).show();
			 			 refreshViews();
			 		 }
			 	    })
			 	    .setCloseWhenError(false)
			 	    .execute();
		 }
	}
	
	private void showDialogForCredit(String numOfListings, String creditBalance, String cost) {
		final Dialog dialog = new Dialog(MyListingsActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.repot_all_listing_dialog);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		// Outside multi-select mode the prompt keeps the text from the layout.
		if (isMultiSelectMode) {
			TextView promptTextView = (TextView) dialog.findViewById(R.id.textView1);
			promptTextView.setText("Repost " + numOfListings + " Listings");
		}
		
		TextView listingCount = (TextView) dialog.findViewById(R.id.textViewListingCount);
		listingCount.setText("You have selected (" + numOfListings + ") listings.");
		TextView creditBalanceTextView = (TextView) dialog.findViewById(R.id.textViewCreditBalance);
		creditBalanceTextView.setText("Credit Balance:" + creditBalance + " credits");
		TextView costTextView = (TextView) dialog.findViewById(R.id.textViewCost);
		costTextView.setText("Cost:" + cost + " credits");
		Button confirmButton = (Button) dialog.findViewById(R.id.btnConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//repost multiple listings
				repostMultipleListings(listIDJsons);
				deactivateMultiSelectState();
				dialog.cancel();
				// Runs after deactivateMultiSelectState, so it overrides the VISIBLE that method
				// just set on the refresh icon.
				imageViewRefresh.setVisibility(View.INVISIBLE);
			}
		});
		
		Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Undoes activateMultiSelectState: clears the repost selection and brings back the action bar
	 * and tabs.
	 */
	private void deactivateMultiSelectState() {
		isMultiSelectMode = false;
		viewStatus = ViewStatus.DEFAULT;
		listingsSelectedForRepost.clear();
		if (adapter != null) {
			 adapter.notifyDataSetChanged();
		 }
		imageViewRepostAll.setVisibility(View.GONE);
		imageViewRefresh.setVisibility(View.VISIBLE);
		layoutBottomRepostBar.setVisibility(View.GONE);
		actionBar.setVisibility(View.VISIBLE);
		layoutTopTabs.setVisibility(View.VISIBLE);
	}
	
	private void activateMultiSelectState() {
		try{
			imageViewRepostAll.setVisibility(View.VISIBLE);
			imageViewRefresh.setVisibility(View.GONE);
			layoutBottomRepostBar.setVisibility(View.VISIBLE);
			actionBar.setVisibility(View.GONE);
			layoutTopTabs.setVisibility(View.GONE);
			isMultiSelectMode = true;
			viewStatus = ViewStatus.MULTI_REPOST;
			// Each time multi-select starts, the selection starts empty.
			listingsSelectedForRepost.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		catch(NullPointerException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateBottomBarRepostCount() {
		// The button shows the current count, e.g. three picked listings give "Repost (3)".
		final String title = "Repost (" + listingsSelectedForRepost.size() + ")";
		btnBottomRepost.setText(title);
	}
	
	/**
	 * Ids are sent as numbers; a non-numeric id makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private JSONArray getIDListFromSelectedListingsForReposting() {
		final JSONArray jsonArray = new JSONArray();
		
		for (ListingPO lp : listingsSelectedForRepost) {
			jsonArray.put(Integer.parseInt(lp.getId()));
		}
		return jsonArray;
	}
	
	/**
	 * DEFAULT is normal browsing, PDF_CLICKED is picking listings for a PDF, MULTI_REPOST is
	 * picking listings to repost.
	 */
	private enum ViewStatus {
		DEFAULT, PDF_CLICKED, MULTI_REPOST,
	}
}
