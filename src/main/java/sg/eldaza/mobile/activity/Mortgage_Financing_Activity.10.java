package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;

public class Mortgage_Financing_Activity extends BaseActivity {
	/**
	 * Page indices of viewPagerPages are one above the matching row positions: row 0 opens page 1,
	 * row 1 page 2, row 2 page 3 and row 3 page 4.
	 */
	private static int LOAN_APPLICATION = 3;
	private static int MORTGAGE_ANALYSIS = 1;
	private static int IPA = 2;
	/**
	 * Request codes let a returned result be told apart as an IPA or a loan application flow.
	 */
	private static int REQUEST_APPLICATION_PROCESS_IPA = 10121;
	private static int REQUEST_APPLICATION_PROCESS_LO = 5;
	List<FinancingFolderInfo> financingFolderInfoList;
	ApplicationPO ipa_applicationPO;
	ApplicationPO lo_applicationPO;
	ApplicationPO mortgage_analysis_applicationPO;
	List<ClientPortfolioConsentPO> portfolioConsentsList;
	ClientPortfolioItemPO portfolioItemPO;
	private ProgressBar progressBarCompleted;
	private Button skipButton;
	private TextView textViewPercentage;

	private CustomViewPager viewPagerPages;
	private boolean isResidential = true;
	/**
	 * Last skip request sent. Item type is always 1, and sub-items are "1" for mortgage analysis,
	 * "2" for IPA and "4" for home closing.
	 */
	int skipPortfolioItemId = 0;
	int skipItemType = 0;
	String skipSubItemIdentifier = "";
	/**
	 * Skip flags per step. While a step is skipped its bar shows full in yellow.
	 */
	boolean isToskipMA = false;
	boolean isToskipIPA = false;
	boolean isToskipHC = false;
    // Custom inner class
    private class FinancingFolderInfo {
    	public FinancingFolderInfo(String name, String detail, String progress, boolean locked, int appType) {
    		this.name = name;
    		this.detail = detail;
    		this.progress = progress;
    		this.locked = locked;
    		this.appType = appType;
    	}
    	public String name;
        public String detail;
        public String progress;
		public boolean locked;
		public int appType;
    }

	// Adapter //
	private class FinancingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows no rows.
			return financingFolderInfoList == null ? 0 : financingFolderInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from financingFolderInfoList by position, so no item or id is
			// exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled row views are reused, so every state set here must be set again on each
			// bind.
			if (view == null) {
				view = View.inflate(Mortgage_Financing_Activity.this, R.layout.mortgage_analysis_row, null);
			}
			TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
			TextView textViewDetail = (TextView) view.findViewById(R.id.textViewDetail);
			// This is an activity field, so after several rows are bound it holds the percentage
			// text of the row bound last, not necessarily the row whose handler runs.
			textViewPercentage = (TextView) view.findViewById(R.id.textViewPercentage);
			// A local final copy, so the skip handler below updates this row's own bar.
			final ProgressBar progressBarCompleted = (ProgressBar) view.findViewById(R.id.progressBar_address);
			ImageView imageViewLock = (ImageView) view.findViewById(R.id.imageViewLock);
			progressBarCompleted.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));

			RadioButton financingResidential = (RadioButton)view.findViewById(R.id.financingResidential);
			RadioButton financingCommercial = (RadioButton)view.findViewById(R.id.financingCommercial);
			// Also an activity field that each bind reassigns, like textViewPercentage.
			skipButton = (Button) view.findViewById(R.id.skipButton);

			FinancingFolderInfo financingFolderInfo = financingFolderInfoList.get(position);

			

			textViewName.setText(financingFolderInfo.name);
			textViewDetail.setText(financingFolderInfo.detail);
			textViewPercentage.setText(financingFolderInfo.progress + "% completed");
			// The empty-progress default is written back into the list entry, so later binds of
			// this row parse "0". Any other non-numeric progress makes parseInt throw.
			if (StringUtil.isNullOrEmpty(financingFolderInfo.progress))
				financingFolderInfo.progress="0";
			// Values above the bar's maximum are clamped by ProgressBar.
			progressBarCompleted.setProgress(Integer.parseInt(financingFolderInfo.progress));
			if (financingFolderInfo.locked)
				imageViewLock.setVisibility(View.VISIBLE);
			else
				imageViewLock.setVisibility(View.GONE);

			// Without residential financing every row is handled as the loan application row, even
			// though the row's texts still come from its real list entry.
			if(!isResidential){
				position=2; // ONLY LOAN APPLICATION
			}
			if (position == 0) {
				if (isToskipMA) {
					progressBarCompleted.setProgressDrawable(getResources().getDrawable(
							  R.drawable.progress_mortgage_yellow));
					progressBarCompleted.setProgress(100);																							
					loadSkipSettings();
				}
				
				final int mortgagePosition = position;
				
				skipButton.setOnClickListener(new OnClickListener() { // Skip															
					@Override
					public void onClick(View v) {
						System.out.println("Skip - Mortgage Analysis");
						// Needs portfolioItemPO to be set before the row can be tapped.
						skipPortfolioItemId = portfolioItemPO.id;
						skipItemType = 1;
						skipSubItemIdentifier = "1";
						
						// Tapping toggles the state. Unskipping resets the bar and label to 0 and
						// greys the button, and skipping fills the bar to 100.
						if (isToskipMA) {
							skipUnskipPortfolioSubitem(skipPortfolioItemId, skipItemType, skipSubItemIdentifier, false);
							progressBarCompleted.setProgressDrawable(getResources().getDrawable(
									  R.drawable.progress_mortgage_yellow));
							progressBarCompleted.setProgress(0);
							textViewPercentage.setText(0+ "% completed");
							textViewPercentage.setTextColor(Color.GRAY);
							skipButton.setBackgroundDrawable(getResources().getDrawable(
									  R.drawable.border_blue_button_tracker));
							skipButton.setTextColor(Color.GRAY);
							isToskipMA = false;
						} else {	
							skipUnskipPortfolioSubitem(skipPortfolioItemId, skipItemType, skipSubItemIdentifier, true);
							progressBarCompleted.setProgressDrawable(getResources().getDrawable(
									  R.drawable.progress_mortgage_yellow));
							progressBarCompleted.setProgress(100);
							if (mortgagePosition == 0)
								loadSkipSettings();
							
							isToskipMA = true;
						}
						
					}
				});

				view.setOnClickListener(new OnClickListener() { // Row onClick
					@Override
					public void onClick(View v) {
						viewPagerPages.setCurrentItem(MORTGAGE_ANALYSIS, true);			
						
					}
				});
			} else if (position == 1) {
				if (!financingFolderInfo.locked) {
					if (isToskipIPA) {																								
						progressBarCompleted.setProgressDrawable(getResources().getDrawable(
								  R.drawable.progress_mortgage_yellow));
						progressBarCompleted.setProgress(100);
						loadSkipSettings();
					}
					
					final int ipaPosition = position;
					
					skipButton.setOnClickListener(new OnClickListener() { // Skip
																		
						
						@Override
						public void onClick(View v) {
							System.out.println("Skip - IPA");
							skipPortfolioItemId = portfolioItemPO.id;
							skipItemType = 1;
							skipSubItemIdentifier = "2";	
							
							if (isToskipIPA) {																														
								skipUnskipPortfolioSubitem(skipPortfolioItemId, skipItemType, skipSubItemIdentifier, false);
								progressBarCompleted.setProgressDrawable(getResources().getDrawable(
										  R.drawable.progress_mortgage_yellow));
								progressBarCompleted.setProgress(0);								
								textViewPercentage.setText(0+ "% completed");
								textViewPercentage.setTextColor(Color.GRAY);
								skipButton.setBackgroundDrawable(getResources().getDrawable(
										  R.drawable.border_blue_button_tracker));
								skipButton.setTextColor(Color.GRAY);
								isToskipIPA = false;								
							} else {	
								skipUnskipPortfolioSubitem(skipPortfolioItemId, skipItemType, skipSubItemIdentifier, true);																																		
								progressBarCompleted.setProgressDrawable(getResources().getDrawable(
										  R.drawable.progress_mortgage_yellow));
								progressBarCompleted.setProgress(100);							
								if (ipaPosition == 1)
									loadSkipSettings();
								
								isToskipIPA = true;
							}						
						}
					});

					view.setOnClickListener(new OnClickListener() { // Row onClick																		
						@Override
						public void onClick(View v) {
							// An IPA that already has a bank package opens its page. With no IPA
							// record, one is copied from the mortgage analysis if that exists, or
							// else a new one is started. An IPA record without a package does
							// nothing on tap.
							if (ipa_applicationPO != null && ipa_applicationPO.mortgageRateBankPackage != null ) {
								viewPagerPages.setCurrentItem(IPA, false);
							} else {
								if (ipa_applicationPO == null||ipa_applicationPO.id == 0) {
									
									if (mortgage_analysis_applicationPO != null && mortgage_analysis_applicationPO.id != 0) {
										loadMortgageApplicationCopy(mortgage_analysis_applicationPO.id, 1);
									} else {
										Intent i = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
										i.putExtra("APPLICATION_PO", ipa_applicationPO);
										// putExtra needs a Serializable here, so the list's
										// runtime class must implement it or the cast throws.
										i.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);																					
										i.putExtra("portfolioItems", portfolioItemPO);
										// APP_TYPE 1 starts the IPA flow and 2 the loan
										// application flow.
										i.putExtra("APP_TYPE", 1);
										i.putExtra("APPLICATION_PO", ipa_applicationPO);											
										startActivityForResult(i, REQUEST_APPLICATION_PROCESS_IPA);
									}
								}
							}
						}
					});
				}
			} else if (position == 2) { // Loan Application
				if (!financingFolderInfo.locked) {
					// Loan application has no skip.
					skipButton.setVisibility(View.GONE);

					view.setOnClickListener(new OnClickListener() { // Row onClick
						@Override
						public void onClick(View v) {
							// Same order as the IPA row, except the copy source is the IPA
							// application (type 2) and the residential flag is passed along.
							if (lo_applicationPO != null && lo_applicationPO.mortgageRateBankPackage != null) {
								viewPagerPages.setCurrentItem(LOAN_APPLICATION, false);
							} else {
								if (lo_applicationPO == null||lo_applicationPO.id == 0) {
									if (ipa_applicationPO != null && ipa_applicationPO.id != 0) {
										loadMortgageApplicationCopy(ipa_applicationPO.id, 2);
									} else {
										Intent i = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
										i.putExtra("APPLICATION_PO", lo_applicationPO);
										i.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);																					
										i.putExtra("portfolioItems", portfolioItemPO);
										i.putExtra("isResidential", isResidential);
										i.putExtra("APP_TYPE", 2);
										i.putExtra("APPLICATION_PO", lo_applicationPO);											
										startActivityForResult(i, REQUEST_APPLICATION_PROCESS_LO);											
									}
								}
							}
						}
					});
				}
			} else if (position == 3) { // Home Closing
				if (!financingFolderInfo.locked) {
					
					if (isToskipHC) {																								
						progressBarCompleted.setProgressDrawable(getResources().getDrawable(
								  R.drawable.progress_mortgage_yellow));
						progressBarCompleted.setProgress(100);
						loadSkipSettings();
					}
					
					final int homeClosingPosition = position;
					
					skipButton.setOnClickListener(new OnClickListener() { // Skip																			
						
						@Override
						public void onClick(View v) {
							System.out.println("Skip - Home Closing");
							skipPortfolioItemId = portfolioItemPO.id;
							skipItemType = 1;
							skipSubItemIdentifier = "4";
							
							if (isToskipHC) {
								skipUnskipPortfolioSubitem(skipPortfolioItemId, skipItemType, skipSubItemIdentifier, false);
								progressBarCompleted.setProgressDrawable(getResources().getDrawable(
										  R.drawable.progress_mortgage_yellow));
								progressBarCompleted.setProgress(0);
								textViewPercentage.setText(0+ "% completed");
								textViewPercentage.setTextColor(Color.GRAY);
								skipButton.setBackgroundDrawable(getResources().getDrawable(
										  R.drawable.border_blue_button_tracker));
								skipButton.setTextColor(Color.GRAY);
								isToskipHC = false;
							} else {	
								skipUnskipPortfolioSubitem(skipPortfolioItemId, skipItemType, skipSubItemIdentifier, true);
								progressBarCompleted.setProgressDrawable(getResources().getDrawable(
										  R.drawable.progress_mortgage_yellow));
								progressBarCompleted.setProgress(100);								
								if (homeClosingPosition == 3)
									loadSkipSettings();
								
								isToskipHC = true;
							}
						}
					});

					view.setOnClickListener(new OnClickListener() { // Row onClick																		
						@Override
						public void onClick(View v) {																	
							// Home closing is page 4, the page after LOAN_APPLICATION.
							viewPagerPages.setCurrentItem(4, false);									
						}
					});
				}
			}
			return view;
		}
	};

}
