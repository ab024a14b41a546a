/*
 * Lists transaction records in rows that show one of two layouts. A record with instructions, or
 * one marked dummy, shows only its instruction text. Every other record shows the full data block:
 * project name, agent source, address, price and psf coloured by highest/lowest flags, a map link,
 * an unread badge, sale or rental date, a composed property line, tenure, and valuation/COV. Rows
 * are recycled, so each bind sets visibility, text and colour for every optional view it touches.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.GoogleMapActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.TransactionPO;

public class SearchResultTransactionsDetailsAdapter extends BaseAdapter {

	// region members
	private Context context;
	private List<TransactionPO> transactions;
	/**
	 * Chooses between "Sold on " and "Rented on " and whether valuation and COV get the "(VAL)"
	 * and "(COV)" suffixes.
	 */
	private boolean isSale;
	// end region members

	public SearchResultTransactionsDetailsAdapter(Context context,
			List<TransactionPO> transactions, boolean isSale) {
		this.context = context;
		this.transactions = transactions;
		this.isSale = isSale;
	}

	@Override
	public int getCount() {
		// transactions must be non-null. The row count follows its size, and getItem indexes
		// straight into it.
		return transactions.size();
	}

	@Override
	public Object getItem(int position) {
		return transactions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// The record is declared final so the map click listener created below can capture it.
		final TransactionPO transactionPO = transactions.get(position);
		ViewHolder viewHolder;
		// The holder and all lookups are built only for a freshly inflated row and stored in its
		// tag.
		if (row == null) {
			row = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.search_result_by_transactions_details_row, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewProjectName = (TextView) row.findViewById(R.id.textView_projectName);
			viewHolder.textViewAddress = (TextView) row.findViewById(R.id.textView_address);
			viewHolder.textViewPrice = (TextView) row.findViewById(R.id.textView_price);
			viewHolder.textViewPsf = (TextView) row.findViewById(R.id.textView_psf);

			viewHolder.textViewSoldDate = (TextView) row.findViewById(R.id.textView_soldDate);
			viewHolder.textViewSize = (TextView) row.findViewById(R.id.textView_size);
			viewHolder.textViewPropertyType = (TextView) row.findViewById(R.id.textView_propertyType);

			// for instruction
			viewHolder.textViewInstruction = (TextView) row.findViewById(R.id.textView_instructions);
			viewHolder.linearlayoutData = (LinearLayout) row.findViewById(R.id.linearlayout_data);

			// for map
			viewHolder.relativeLayoutMap = (RelativeLayout) row.findViewById(R.id.relativeLayout_map);
			viewHolder.imageViewMap = (ImageView) row.findViewById(R.id.imageView_map);

			viewHolder.textViewAgentName = (TextView) row.findViewById(R.id.textView_agentName);

			// VALUATION and COV
			viewHolder.textViewValuation = (TextView) row.findViewById(R.id.textView_valuation);
			viewHolder.textViewCov = (TextView) row.findViewById(R.id.textView_cov);

			// TENURE
			viewHolder.linearLayoutLandTenure = (LinearLayout) row.findViewById(R.id.linearLayout_landTenure);
			viewHolder.textViewLandTenure = (TextView) row.findViewById(R.id.textView_landTenure);

			// unread indicator
			viewHolder.textViewNew = (TextView) row.findViewById(R.id.TextView_New);

			viewHolder.linearlayoutHDB = (LinearLayout) row.findViewById(R.id.linearlayout_hdb);

			row.setTag(viewHolder);
		}

		// Both new and recycled rows get their holder back from the tag here.
		viewHolder = (ViewHolder) row.getTag();

		// The data block is used only when instructions are empty and the record is not a dummy. A
		// dummy without instructions goes to the else branch and shows its empty instruction text
		// instead.
		if (StringUtil.isNullOrEmpty(transactionPO.getInstructions()) && !transactionPO.isDummy()) {
			viewHolder.linearlayoutData.setVisibility(LinearLayout.VISIBLE);
			viewHolder.textViewInstruction.setVisibility(TextView.GONE);

			if (!StringUtil.isNullOrEmpty(transactionPO.getProjectName())) {
				viewHolder.textViewProjectName.setVisibility(TextView.VISIBLE);
				viewHolder.textViewProjectName.setText(transactionPO.getProjectName());
			} else {
				viewHolder.textViewProjectName.setVisibility(TextView.GONE);

			}

			// for agent listings
			if (!StringUtil.isNullOrEmpty(transactionPO.getProprietarySource())) {
				viewHolder.textViewAgentName.setVisibility(TextView.VISIBLE);
				viewHolder.textViewAgentName.setText(transactionPO.getProprietarySource());
			} else {
				viewHolder.textViewAgentName.setVisibility(TextView.GONE);
			}

			viewHolder.textViewAddress.setText(transactionPO.getAddress());

			// getPrice must be non-null here, because trim() is called on it directly.
			viewHolder.textViewPrice.setText(transactionPO.getPrice().trim());
			// The highest flag is tested first, so a record flagged both highest and lowest shows
			// in red.
			if (transactionPO.isHighestPrice()) {
				viewHolder.textViewPrice.setTextColor(Color.RED);
			} else if (transactionPO.isLowestPrice()) {
				viewHolder.textViewPrice.setTextColor(context.getResources().getColor(R.color.green));
			} else {
				// The explicit black resets the colour a recycled row may still have from a red or
				// green price.
				viewHolder.textViewPrice.setTextColor(context.getResources().getColor(R.color.black));
			}
			if (!StringUtil.isNullOrEmpty(transactionPO.getPsf())) {
				viewHolder.textViewPsf.setVisibility(TextView.VISIBLE);
				// The psf is wrapped with spaces and brackets, so "1,200" shows as " (1,200) "
				// after the price.
				viewHolder.textViewPsf.setText(" (" + transactionPO.getPsf() + ") ");
				if (transactionPO.isHighestPsf()) {
					viewHolder.textViewPsf.setTextColor(Color.RED);
				} else if (transactionPO.isLowestPsf()) {
					viewHolder.textViewPsf.setTextColor(context.getResources().getColor(R.color.green));
				} else {
					viewHolder.textViewPsf.setTextColor(context.getResources().getColor(R.color.black));
				}
			} else {
				viewHolder.textViewPsf.setVisibility(TextView.GONE);
			}

			if (StringUtil.isNullOrEmpty(transactionPO.getPostalCode())) {
				// INVISIBLE keeps the map area's space, so rows with and without a postal code
				// line up.
				viewHolder.relativeLayoutMap.setVisibility(RelativeLayout.INVISIBLE);
			} else {
				viewHolder.relativeLayoutMap.setVisibility(RelativeLayout.VISIBLE);
			}

			if (StringUtil.isNullOrEmpty(transactionPO.getUnRead())) {
				viewHolder.textViewNew.setVisibility(TextView.GONE);
			} else {
				viewHolder.textViewNew.setVisibility(TextView.VISIBLE);
				viewHolder.textViewNew.setText(transactionPO.getUnRead());
			}

			// Each bind replaces the listener so the map opens with this row's postal code and
			// project name, not those of the row's earlier record.
			viewHolder.relativeLayoutMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GoogleMapActivity.class);
					intent.putExtra("postalCode", transactionPO.getPostalCode());
					intent.putExtra("projectName", transactionPO.getProjectName());
					context.startActivity(intent);

				}
			});

			String dateSoldHeader = isSale ? "Sold on " : "Rented on ";
			viewHolder.textViewSoldDate.setText(dateSoldHeader + transactionPO.getDateSold());
			viewHolder.textViewSize.setText(transactionPO.getSize());

			String propertyInfoLine = "";
			if (!StringUtil.isNullOrEmpty(transactionPO.getPropertyType())) {
				// With a type, the line starts "type - flatModel", and without one it is the flat
				// model alone. For example, "Condo", "3 Room", sale "Resale" and area "Strata"
				// give "Condo - 3 Room  Resale  Strata".
				propertyInfoLine = transactionPO.getPropertyType() + " - " + transactionPO.getFlatModel();
			} else {
				propertyInfoLine = transactionPO.getFlatModel();
			}

			// Type of sale and type of area are appended only when the property type is null or
			// doesn't contain "HDB". Two spaces separate them, and none are added when the line is
			// still empty.
			if (!StringUtil.isNullOrEmpty(transactionPO.getTypeOfSale())
					&& (transactionPO.getPropertyType() == null || !transactionPO.getPropertyType().contains("HDB"))) {
				propertyInfoLine += (StringUtil.isNullOrEmpty(propertyInfoLine) ? "" : "  ") + transactionPO.getTypeOfSale();
			}

			if (!StringUtil.isNullOrEmpty(transactionPO.getTypeOfArea())
					&& (transactionPO.getPropertyType() == null || !transactionPO.getPropertyType().contains("HDB"))) {
				propertyInfoLine += (StringUtil.isNullOrEmpty(propertyInfoLine) ? "" : "  ") + transactionPO.getTypeOfArea();
			}

			viewHolder.textViewPropertyType.setText(propertyInfoLine);

			if (StringUtil.isNullOrEmpty(transactionPO.getTenure())) {
				viewHolder.linearLayoutLandTenure.setVisibility(LinearLayout.GONE);
				// Clearing the text as well as hiding the row keeps a recycled row from holding
				// the previous tenure.
				viewHolder.textViewLandTenure.setText(null);
			} else {
				viewHolder.linearLayoutLandTenure.setVisibility(LinearLayout.VISIBLE);
				viewHolder.textViewLandTenure.setText(transactionPO.getTenure());
			}

			// reset text
			viewHolder.textViewValuation.setText(null);
			viewHolder.textViewCov.setText(null);

			// The valuation/COV block is hidden only when both values are empty. If just one is
			// present, the block shows with the other field left blank by the reset above.
			if (StringUtil.isNullOrEmpty(transactionPO.getCov()) && StringUtil.isNullOrEmpty(transactionPO.getValuation())) {
				viewHolder.linearlayoutHDB.setVisibility(LinearLayout.GONE);
			} else {
				viewHolder.linearlayoutHDB.setVisibility(LinearLayout.VISIBLE);
				if (isSale) {
					// - Sales (VAL): text (VAL)
					// - Sales (COV): text (COV)
					// - Rental (VAL): text
					// - Rental (COV): text
					if (!StringUtil.isNullOrEmpty(transactionPO.getValuation())) {
						viewHolder.textViewValuation.setText(transactionPO.getValuation() + "  (VAL)");
					}
					if (!StringUtil.isNullOrEmpty(transactionPO.getCov())) {
						viewHolder.textViewCov.setText(transactionPO.getCov() + "  (COV)");
					}
				} else {
					if (!StringUtil.isNullOrEmpty(transactionPO.getValuation())) {
						viewHolder.textViewValuation.setText(transactionPO.getValuation());
					}
					if (!StringUtil.isNullOrEmpty(transactionPO.getCov())) {
						viewHolder.textViewCov.setText(transactionPO.getCov());
					}
				}
			}
		} else {
			// Instruction rows hide the whole data block, so none of its views need resetting on
			// this path.
			viewHolder.linearlayoutData.setVisibility(LinearLayout.GONE);
			viewHolder.textViewInstruction.setVisibility(TextView.VISIBLE);
			viewHolder.textViewInstruction.setText(transactionPO.getInstructions());
		}
		return row;
	}

	// region inner class
	private static class ViewHolder {
		private TextView textViewProjectName;
		private TextView textViewAddress;
		private TextView textViewSoldDate;
		private TextView textViewPrice;
		private TextView textViewPsf;
		private TextView textViewSize;
		private TextView textViewPropertyType;
		private TextView textViewInstruction;
		private LinearLayout linearlayoutData;

		private ImageView imageViewMap;
		private RelativeLayout relativeLayoutMap;

		private TextView textViewAgentName;

		private TextView textViewValuation;
		private TextView textViewCov;

		private LinearLayout linearLayoutLandTenure;
		private TextView textViewLandTenure;

		private TextView textViewNew;

		private LinearLayout linearlayoutHDB;
	}
	// end region inner class
}
