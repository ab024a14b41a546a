/*
 * Shows the offer history of one shortlisted listing as a table, with a filter panel and editable
 * down-payment and interest rates. onCreate reads the listing and its offers from the launching
 * intent and groups the offers by date into numbered rounds. It hands the same row list to a
 * header adapter and a body adapter. The rates live in static fields of ShortListMakeOffer, shared
 * with that screen: the fields show them as percents, and refreshRecordsTable writes edits back
 * and pushes the rates and column switches into the body adapter. setViews must run before the
 * rate fields are filled.
 */
package sg.eldaza.mobile.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sg.eldaza.mobile.adapter.ShortListOfferRecordsArrayAdapter;
import sg.eldaza.mobile.common.ListUtil;
import sg.eldaza.mobile.common.NumberUtilProperty;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ShopcartItemOfferPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;

public class ShortListOfferRecords extends ShortListMakeOffer{
	/**
	 * Header adapter, built with the true flag over the same rows as the body adapter; nothing
	 * after onCreate updates it.
	 */
	private ShortListOfferRecordsArrayAdapter offerRecordsArrayAdapterTitle;
	/**
	 * Body adapter; stays null when the intent carried no offers, which refreshRecordsTable checks
	 * before using it.
	 */
	private ShortListOfferRecordsArrayAdapter offerRecordsArrayAdapter;
	private ListView listViewOfferRecordsTitle;
	private ListView listViewOfferRecords;
	
	
	private Button buttonApply;
	private Button buttonCancel;
	/**
	 * When toggled, sets all six column boxes to its own state; checking single boxes does not
	 * change it.
	 */
	private CheckBox checkBoxShowALL;
	private CheckBox checkBoxPrice;
	private CheckBox checkBoxPsf;
	private CheckBox checkBoxDownpayment;
	private CheckBox checkBoxLoanAmt;
	private CheckBox checkBoxMortgage;
	private CheckBox checkBoxMonthlyBankPayment;
	private EditText editTextDownpaymentPercent;
	private EditText editTextInterestRate;
	private EditText editTextSize;
	/**
	 * Panel whose buttons and boxes are looked up inside it; it is shown and hidden through
	 * layoutFilterContainer.
	 */
	private RelativeLayout layoutFilter;
	private LinearLayout layoutFilterContainer;
	
	private Bundle bundle; 
	/**
	 * onCreate replaces this with the intent's extra, so the empty list it starts with is not what
	 * the table uses.
	 */
	private ArrayList<ShopcartItemOfferPO> offers = new ArrayList<ShopcartItemOfferPO>();
	/**
	 * Its built size fills the size field; when it is absent, a "size" string extra is used
	 * instead.
	 */
	private ShopcartItemPO shortListPO;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_records);
        layoutFilterContainer = (LinearLayout) findViewById(R.id.offerRecordsFilterContainer);
        layoutFilter = (RelativeLayout) findViewById(R.id.offerRecordsFilterLayout);
        buttonApply = (Button) layoutFilter.findViewById(R.id.button_apply);
        buttonCancel = (Button) layoutFilter.findViewById(R.id.button_cancel);
        checkBoxShowALL = (CheckBox) layoutFilter.findViewById(R.id.checkbox_showAll);
        checkBoxPrice = (CheckBox) layoutFilter.findViewById(R.id.checkbox_price);
        checkBoxPsf = (CheckBox) layoutFilter.findViewById(R.id.checkbox_psf);
        checkBoxDownpayment = (CheckBox) layoutFilter.findViewById(R.id.checkbox_downpayment);
        checkBoxLoanAmt = (CheckBox) layoutFilter.findViewById(R.id.checkbox_loanAmount);
    	checkBoxMortgage = (CheckBox) layoutFilter.findViewById(R.id.checkbox_mortgage);
        checkBoxMonthlyBankPayment = (CheckBox) layoutFilter.findViewById(R.id.checkbox_monthlyBankPayment);
		UIUtil.hideKeyboardOnTouch(this, getWindow().getDecorView());
		// The filter starts hidden; showHideFilter flips it between GONE and VISIBLE.
		layoutFilterContainer.setVisibility(View.GONE);
        listViewOfferRecordsTitle = (ListView) findViewById(R.id.listView_title);
        listViewOfferRecords = (ListView) findViewById(R.id.listView_offerRecords);
        // All column boxes start checked before the show-all listener is attached, so this does
        // not fire it.
        toggleCheckBoxes(true);
        // Looks up the size and rate fields, which the next lines fill.
        setViews();
        // The shared rates are stored as fractions and shown as percents with their fraction,
        // since an edit reads both fields back. For example, 0.2 shows as "20", and an interest
        // rate of 0.035 shows as "3.5".
        Double downPaymentPercentUpscaled = ShortListMakeOffer.downPaymentPercent*100;
        Double interestRateUpscaled = ShortListMakeOffer.interestRate*100;
        editTextDownpaymentPercent.setText(PERCENT_FORMAT.format(downPaymentPercentUpscaled));
        editTextInterestRate.setText(PERCENT_FORMAT.format(interestRateUpscaled));
        
		// The caller passes the listing and the offers as serializable extras.
		shortListPO = (ShopcartItemPO)getIntent().getSerializableExtra("shortListPO");
		offers = (ArrayList<ShopcartItemOfferPO>) getIntent().getSerializableExtra("offers");

		Log.d("ShortListOfferRecords", shortListPO ==null?" shortlist is null":shortListPO.getRefListing().getBuilt());
		// The size field takes the listing's built value when a listing came in, or else the raw
		// "size" extra.
		if(shortListPO !=null ){
			editTextSize.setText(String.valueOf(shortListPO.getRefListing().getBuilt()));
		}else{
			Log.d("size ==>>> = ", getIntent().getStringExtra("size"));
			editTextSize.setText(getIntent().getStringExtra("size"));
		}
		
		if(!ListUtil.isNullOrEmpty(offers)) {
			// Sorting oldest first lets each non-buyer offer close the round of buyer offers
			// before it.
			Collections.sort(offers, ShopcartItemOfferPO.orderByDateCreateAscComparator);
			List<OfferRecordsRowItem> rowList = new ArrayList<OfferRecordsRowItem>();
			
			List<ShopcartItemOfferPO> batch = new ArrayList<ShopcartItemOfferPO>();
			// Round numbers start at 1 and rise only when a buyer offer follows a closed round.
			Integer batchNumber = 1;
			ShopcartItemOfferPO acceptOffer = null;
			// True once the current round has a non-buyer offer; the next buyer offer resets it
			// and starts a new round.
			Boolean finalOffer = false;
			// group offers into batches, each closed by a non-buyer offer
			for(ShopcartItemOfferPO offer: offers) {
				batch.add(offer);
				// Trace for buyer B1, seller S1, buyer B2, seller S2, seller S3: S1 flushes B1 and
				// S1 as round 1, B2 starts round 2, S2 flushes B2 and S2 as round 2, and S3 joins
				// round 2 because no buyer offer came between. Buyer offers after the last
				// non-buyer offer stay in batch and get no row.
				if(finalOffer && offer.isBuyerInd()) {
					finalOffer = false;
					batchNumber++;	
				} 
				if(!offer.isBuyerInd()) {
					finalOffer = true;
				}
				if(finalOffer) {
					for(ShopcartItemOfferPO batchOffer: batch) {
						OfferRecordsRowItem row = new OfferRecordsRowItem();
						row.setBatch(batchNumber);
						row.setOfferPO(batchOffer);
						row.setAgreedInd(false);
						rowList.add(row);
					} 
					batch.clear();
				}
				// Later matches overwrite earlier ones, so the latest offer by date with an
				// accepted date is kept.
				if(!StringUtil.isNullOrEmpty(offer.getOfferAcceptedDate())) {
					acceptOffer = offer;
				}
			}
			// The accepted offer gets its own agreed row, numbered one above the last round so it
			// sorts to the top.
			if(acceptOffer != null) {
				OfferRecordsRowItem row = new OfferRecordsRowItem();
				batchNumber++;
				row.setBatch(batchNumber);
				row.setOfferPO(acceptOffer);
				row.setAgreedInd(true);
				rowList.add(row);
			}
			// One more agreed row is always added, numbered above every other; it holds the same
			// accepted offer, or null when no offer had an accepted date.
			OfferRecordsRowItem row = new OfferRecordsRowItem();
			batchNumber++;
			row.setBatch(batchNumber);
			row.setOfferPO(acceptOffer);
			row.setAgreedInd(true);
			rowList.add(row);
			// Descending order puts the newest round first; Collections.sort is stable, so offers
			// within a round keep their date order.
			Collections.sort(rowList, orderByBatchDesc);
			if(!ListUtil.isNullOrEmpty(rowList)) {
				// Both adapters share rowList, and the true flag marks the header copy. Both lists
				// are disabled, so their rows cannot be selected.
				offerRecordsArrayAdapterTitle = new ShortListOfferRecordsArrayAdapter(getBaseContext(), R.layout.offer_records_row, rowList, true);
				offerRecordsArrayAdapterTitle.notifyDataSetChanged();
				listViewOfferRecordsTitle.setAdapter(offerRecordsArrayAdapterTitle);
				listViewOfferRecordsTitle.setEnabled(false);
				
				offerRecordsArrayAdapter = new ShortListOfferRecordsArrayAdapter(getBaseContext(), R.layout.offer_records_row, rowList, false);
				offerRecordsArrayAdapter.notifyDataSetChanged();
				listViewOfferRecords.setAdapter(offerRecordsArrayAdapter);
				listViewOfferRecords.setEnabled(false);
			}
		}

		// Apply closes the open panel and then redraws with the current rates and boxes. Cancel
		// only closes it, so box changes take effect at the next refresh.
		buttonApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showHideFilter(view);
				refreshRecordsTable();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showHideFilter(view);
			}
		});

		checkBoxShowALL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b) {
					toggleCheckBoxes(true);
				} else {
					toggleCheckBoxes(false);
				}

			}
		});
		
		// Each edit re-reads both rate fields. The watcher detaches itself during the refresh so
		// that any text change made meanwhile does not re-enter it, and it puts the cursor back at
		// the end of the text.
		editTextDownpaymentPercent.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				editTextDownpaymentPercent.removeTextChangedListener(this);
				refreshRecordsTable();
				editTextDownpaymentPercent.setSelection(editTextDownpaymentPercent.getText().length());
				editTextDownpaymentPercent.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		// Works like the down-payment watcher, for the interest rate.
		editTextInterestRate.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				editTextInterestRate.removeTextChangedListener(this);
				refreshRecordsTable();
				editTextInterestRate.setSelection(editTextInterestRate.getText().length());
				editTextInterestRate.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
    }
	
	/**
	 * Sets the six column boxes but not show-all, so calling it does not fire the show-all
	 * listener.
	 */
	private void toggleCheckBoxes(Boolean flag) {
		checkBoxPrice.setChecked(flag);
		checkBoxPsf.setChecked(flag);
		checkBoxDownpayment.setChecked(flag);
		checkBoxLoanAmt.setChecked(flag);
		checkBoxMortgage.setChecked(flag);
		checkBoxMonthlyBankPayment.setChecked(flag);
	}

	@Override
	public void setViews() {
		// These lookups point the rate and size fields at this layout's views; onCreate calls this
		// before using them.
		editTextSize = (EditText) findViewById(R.id.editText_size);
		editTextDownpaymentPercent = (EditText) findViewById(R.id.editText_downpaymentPercent);
		editTextInterestRate = (EditText) findViewById(R.id.editText_interestRate);
	}
	
	/**
	 * Any state other than GONE, including INVISIBLE, counts as shown and is hidden.
	 */
	public void showHideFilter(View view) {
		if(layoutFilterContainer.getVisibility() == View.GONE) {
			layoutFilterContainer.setVisibility(View.VISIBLE);
		} else {
			layoutFilterContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from the layout with the pressed view. Checking show-all fires its listener only if
	 * it was unchecked, so the boxes are also set directly. refreshRecordsTable then re-reads the
	 * text fields, so nonzero values in them replace the statics set here. Needs the body adapter,
	 * which exists only when there were offers.
	 */
	public void resetTable(View view) {
		// reset checkboxes and the adapter's rates
		checkBoxShowALL.setChecked(true);
		toggleCheckBoxes(true);
    	offerRecordsArrayAdapter.setDownPaymentPercent(ShortListMakeOffer.downPaymentPercent);
    	offerRecordsArrayAdapter.setInterestRate(ShortListMakeOffer.interestRate);
    	refreshRecordsTable();
	}

	@Override
	public void goBack(View v) {
		super.onBackPressed();
	}
	
	/**
	 * The fields hold percents, so "25" is stored as 0.25. The statics are shared with
	 * ShortListMakeOffer, so a change here carries over to that screen. A zero or null parse
	 * leaves the previous rate unchanged.
	 */
	private void refreshRecordsTable() {
		Double downpayment = NumberUtilProperty.nullSafeConvertToDouble(editTextDownpaymentPercent.getText().toString());
		if(!NumberUtilProperty.isZeroOrNull(downpayment)) {
			ShortListMakeOffer.downPaymentPercent = downpayment/100;
		}
		Double interestrate = NumberUtilProperty.nullSafeConvertToDouble(editTextInterestRate.getText().toString());
		if(!NumberUtilProperty.isZeroOrNull(interestrate)) {
			ShortListMakeOffer.interestRate = interestrate/100;
		}
		// no table exists when there were no offers
		if(offerRecordsArrayAdapter == null) {
			return;
		}
    	// Column switches come straight from the boxes, so an unchecked box hides its column on
    	// this refresh.
    	offerRecordsArrayAdapter.setDownPaymentPercent(ShortListMakeOffer.downPaymentPercent);
    	offerRecordsArrayAdapter.setInterestRate(ShortListMakeOffer.interestRate);
    	offerRecordsArrayAdapter.setShowPrice(checkBoxPrice.isChecked());
    	offerRecordsArrayAdapter.setShowPsf(checkBoxPsf.isChecked());
    	offerRecordsArrayAdapter.setShowDownPayment(checkBoxDownpayment.isChecked());
    	offerRecordsArrayAdapter.setShowLoanAmt(checkBoxLoanAmt.isChecked());
    	offerRecordsArrayAdapter.setShowMortgage(checkBoxMortgage.isChecked());
    	offerRecordsArrayAdapter.setShowMonthlyBankPayment(checkBoxMonthlyBankPayment.isChecked());
		// Only the body adapter redraws here; the header adapter is not updated.
		offerRecordsArrayAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Compares r2 to r1, so batches 1, 2, 3 sort as 3, 2, 1.
	 */
	public static Comparator<OfferRecordsRowItem> orderByBatchDesc = new Comparator<OfferRecordsRowItem>() {
        public int compare(OfferRecordsRowItem po1, OfferRecordsRowItem po2) { 
        	Integer r1 = po1.getBatch();
            Integer r2 = po2.getBatch();
            return r2.compareTo(r1);
        }
    };
	
}
