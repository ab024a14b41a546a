/*
 * Renders a table of offer records as list rows. Position 0 becomes a header row of column labels;
 * every other row shows an offer's title, price and loan figures computed by ShortListMakeOffer's
 * static calculators. The column flags and rates live in adapter fields and are read on every
 * getView call, so a setter takes effect only when rows are bound again. Each recycled row view
 * keeps its child views and original text colours in a ViewHolder tag, so a row that once served
 * as the header can be restored to normal colours.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.OfferRecordsRowItem;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ShortListMakeOffer;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.domain.ShopcartItemOfferPO;

public class ShortListOfferRecordsArrayAdapter extends ArrayAdapter<OfferRecordsRowItem>{
	protected Boolean showPrice = true;
	protected Boolean showPsf = true;
	protected Boolean showDownPayment = true;
	protected Boolean showLoanAmt = true;
	protected Boolean showMortgage = true;
	protected Boolean showMonthlyBankPayment = true;
	/**
	 * The rates are copied from ShortListMakeOffer's static fields when the adapter is built, so
	 * later changes to those statics reach the rows only through setDownPaymentPercent or
	 * setInterestRate.
	 */
	protected Double downPaymentPercent = ShortListMakeOffer.downPaymentPercent;
	protected Double interestRate = ShortListMakeOffer.interestRate;
	protected Integer size = 0;
	private final Context context;
	private final List<OfferRecordsRowItem> objects;
	/**
	 * Fixed at construction; it decides whether the title column is shown, unlike the other
	 * columns, which have setters.
	 */
	private final Boolean isTitleColumn;

	private Integer lastBatchId = 0;
	
	public ShortListOfferRecordsArrayAdapter(Context context, int textViewResourceId, List<OfferRecordsRowItem> objects, Boolean isTitleColumn) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.objects = objects;
		this.isTitleColumn = isTitleColumn;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Index 0 is drawn as the header, but its element is still fetched, and getOfferPO and
		// getBatch are called on it, so the list must hold a non-null record there.
		OfferRecordsRowItem offerRecord = objects.get(position);
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.offer_records_row, parent, false);
			holder.wholelayout = (LinearLayout) convertView.findViewById(R.id.wholeLayout);
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.title);
			holder.textViewPrice = (TextView) convertView.findViewById(R.id.price);
			holder.textViewPsf = (TextView) convertView.findViewById(R.id.psf);
			holder.textViewDownpayment = (TextView) convertView.findViewById(R.id.downpayment);
			holder.textViewLoanAmount = (TextView) convertView.findViewById(R.id.loanAmt);
			holder.textViewMortgage = (TextView) convertView.findViewById(R.id.mortgage);
			holder.textViewMonthlyBankPayment = (TextView) convertView.findViewById(R.id.monthlyBankPayment);
			// The colours are captured right after inflation, before any setTextColor call, so
			// they are the layout's own colours; the array order (title, price, psf, down payment,
			// loan, mortgage, monthly) must match the indexes used when restoring them below.
			holder.defaultColors = new ColorStateList[]{holder.textViewTitle.getTextColors(), holder.textViewPrice.getTextColors(),
					holder.textViewPsf.getTextColors(), holder.textViewDownpayment.getTextColors(), holder.textViewLoanAmount.getTextColors(),
					holder.textViewMortgage.getTextColors(), holder.textViewMonthlyBankPayment.getTextColors()};
			holder.textViewTitle.setVisibility(View.VISIBLE);
			holder.textViewPrice.setVisibility(View.VISIBLE);
			holder.textViewPsf.setVisibility(View.VISIBLE);
			holder.textViewDownpayment.setVisibility(View.VISIBLE);
			holder.textViewLoanAmount.setVisibility(View.VISIBLE);
			holder.textViewMortgage.setVisibility(View.VISIBLE);
			holder.textViewMonthlyBankPayment.setVisibility(View.VISIBLE);
			// Storing the holder as the tag lets a recycled view skip the findViewById lookups on
			// later binds.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ShopcartItemOfferPO offerPO = offerRecord.getOfferPO();
		// The header row gets fixed labels and white text; the title cell is left blank because
		// this column holds row names.
		if(position == 0){
			holder.textViewTitle.setText("");
			holder.textViewPrice.setText("Price");
			holder.textViewPsf.setText("PSF");
			holder.textViewDownpayment.setText("Downpayment");
			holder.textViewLoanAmount.setText("Loan Amt.");
			holder.textViewMortgage.setText("Mortgage(%)");
			holder.textViewMonthlyBankPayment.setText("Monthly Bank Payment");
			
			Integer labelColor = context.getResources().getColor(R.color.white);
			
			holder.textViewTitle.setTextColor(labelColor);
			holder.textViewPrice.setTextColor(labelColor);
			holder.textViewPsf.setTextColor(labelColor);
			holder.textViewDownpayment.setTextColor(labelColor);
			holder.textViewLoanAmount.setTextColor(labelColor);
			holder.textViewMortgage.setTextColor(labelColor);
			holder.textViewMonthlyBankPayment.setTextColor(labelColor);
		}else{
			// A recycled view may have been the header, whose white text would otherwise carry
			// over, so the saved default colours are put back on every non-header row.
			holder.textViewTitle.setTextColor(holder.defaultColors[0]);
			holder.textViewPrice.setTextColor(holder.defaultColors[1]);
			holder.textViewPsf.setTextColor(holder.defaultColors[2]);
			holder.textViewDownpayment.setTextColor(holder.defaultColors[3]);
			holder.textViewLoanAmount.setTextColor(holder.defaultColors[4]);
			holder.textViewMortgage.setTextColor(holder.defaultColors[5]);
			holder.textViewMonthlyBankPayment.setTextColor(holder.defaultColors[6]);
			// An agreed record is labelled "Agreed" whatever side made it; otherwise a buyer's
			// record in batch 3 reads "Offer 3" and a seller's reads "Counter-Offer 3".
			if(offerRecord.getAgreedInd()){
				holder.textViewTitle.setText("Agreed");
			}else{
				if(offerPO.isBuyerInd()){
					holder.textViewTitle.setText("Offer "+offerRecord.getBatch());
				}else{
					holder.textViewTitle.setText("Counter-Offer "+offerRecord.getBatch());
				}
			}
			
			// The price is cut to an int before formatting, so an offer of 1250000.75 is shown
			// from 1250000, while the computed columns below are passed as doubles.
			holder.textViewPrice.setText(CommonUtil.formatToCurrency(offerPO.getOffer().intValue()));
			// The PSF cell shows the fixed text "psf" rather than a computed figure.
			holder.textViewPsf.setText("psf");
			// Every figure is derived from the same offer amount and this adapter's
			// downPaymentPercent; the mortgage and monthly payment also use interestRate and the
			// tenure read from ShortListMakeOffer.tenureYears at the moment of the call.
			holder.textViewDownpayment.setText(CommonUtil.formatToCurrency(ShortListMakeOffer.calculateDownPayment(offerPO.getOffer(), downPaymentPercent).doubleValue()));
			holder.textViewLoanAmount.setText(CommonUtil.formatToCurrency(ShortListMakeOffer.calculateLoanAmount(offerPO.getOffer(), downPaymentPercent).doubleValue()));
			holder.textViewMortgage.setText(CommonUtil.formatToCurrency(ShortListMakeOffer.calculateInterest(offerPO.getOffer(), downPaymentPercent, interestRate, ShortListMakeOffer.tenureYears).doubleValue()));
			holder.textViewMonthlyBankPayment.setText(CommonUtil.formatToCurrency(ShortListMakeOffer.calculateMonthlyPayment(offerPO.getOffer(), downPaymentPercent, interestRate, ShortListMakeOffer.tenureYears).doubleValue()));
		}
		// Background precedence is header colour, then green for agreed, then parity of the batch
		// number: batches 1 and 3 are grey and batches 2 and 4 are white, so rows from one batch
		// share a shade.
		if(position == 0){
			holder.wholelayout.setBackgroundColor(context.getResources().getColor(R.color.tab));
		}else{
			if(offerRecord.getAgreedInd()){
				holder.wholelayout.setBackgroundColor(context.getResources().getColor(R.color.offerRecordsRowGreen));
			}else{
				if(offerRecord.getBatch() % 2 != 0){
					holder.wholelayout.setBackgroundColor(context.getResources().getColor(R.color.offerRecordsRowGrey));
				}else{
					holder.wholelayout.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
			}
		}
		lastBatchId = offerRecord.getBatch();
		
		// Visibility is set after the content on every bind, so a recycled view always reflects
		// the current flags rather than those of the row it last showed.
		holder.textViewTitle.setVisibility(isTitleColumn ? View.VISIBLE : View.GONE);
		holder.textViewPrice.setVisibility(showPrice ? View.VISIBLE : View.GONE);
		holder.textViewPsf.setVisibility(showPsf ? View.VISIBLE : View.GONE);
		holder.textViewDownpayment.setVisibility(showDownPayment ? View.VISIBLE : View.GONE);
		holder.textViewLoanAmount.setVisibility(showLoanAmt ? View.VISIBLE : View.GONE);
		holder.textViewMortgage.setVisibility(showMortgage ? View.VISIBLE : View.GONE);
		holder.textViewMonthlyBankPayment.setVisibility(showMonthlyBankPayment ? View.VISIBLE : View.GONE);
		return convertView;
	}
	
	/**
	 * Applies only the price column's flag; getView sets all the columns' visibility itself.
	 */
	private void determinedChecked(ViewHolder holder) {
		if(showPrice){
			holder.textViewPrice.setVisibility(View.VISIBLE);
		}else{
			holder.textViewPrice.setVisibility(View.GONE);
		}
	}

	public Boolean getShowPrice() {
		return showPrice;
	}

	public void setShowPrice(Boolean showPrice) {
		this.showPrice = showPrice;
	}

	public Boolean getShowPsf() {
		return showPsf;
	}

	public void setShowPsf(Boolean showPsf) {
		this.showPsf = showPsf;
	}

	public Boolean getShowDownPayment() {
		return showDownPayment;
	}

	public void setShowDownPayment(Boolean showDownPayment) {
		this.showDownPayment = showDownPayment;
	}

	public Boolean getShowLoanAmt() {
		return showLoanAmt;
	}

	public void setShowLoanAmt(Boolean showLoanAmt) {
		this.showLoanAmt = showLoanAmt;
	}

	public Boolean getShowMortgage() {
		return showMortgage;
	}

	public void setShowMortgage(Boolean showMortgage) {
		this.showMortgage = showMortgage;
	}

	public Boolean getShowMonthlyBankPayment() {
		return showMonthlyBankPayment;
	}

	public void setShowMonthlyBankPayment(Boolean showMonthlyBankPayment) {
		this.showMonthlyBankPayment = showMonthlyBankPayment;
	}

	public Double getDownPaymentPercent() {
		return downPaymentPercent;
	}

	public void setDownPaymentPercent(Double downPaymentPercent) {
		this.downPaymentPercent = downPaymentPercent;
	}

	public Double getInterestRate() {
		return interestRate;
	}

	public void setInterestRate(Double interestRate) {
		this.interestRate = interestRate;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	/**
	 * Holds one inflated row's child views and its original text colours; an instance is attached
	 * as the row's tag and reused for as long as that view is recycled.
	 */
	static class ViewHolder{
		int position;
		LinearLayout wholelayout;
		TextView textViewTitle;
		TextView textViewPrice;
		TextView textViewPsf;
		TextView textViewDownpayment;
		TextView textViewLoanAmount;
		TextView textViewMortgage;
		TextView textViewMonthlyBankPayment;
		ColorStateList[] defaultColors;
	}
}
