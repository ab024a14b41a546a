/*
 * Fills one row per unit of an elevation plan block with type and room, size, converted price,
 * floor and stack, an availability icon and special-symbol markers. The price is taken from the
 * unit's price list at index priceType, scaled by rate and formatted with sign, and
 * changePriceType switches that index for rows bound afterwards. Because rows are recycled,
 * resetVisibility and the tag on the availability text keep each view's layout state, so every row
 * starts from that state before its own codes are applied.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPO;

public class UnitListsAdapter extends BaseAdapter {

	private String spValue=null;
	private Context context;
	private List<NewProjectElevationPlanUnitPO> unitList;
	/**
	 * Index into each unit's price list, in effect until changePriceType replaces it.
	 */
	private int priceType = 0;
	/**
	 * Multiplier applied to the stored price before formatting, with sign passed to the formatter
	 * as the currency prefix.
	 */
	private double rate = 0;
	private String sign = "";

	public UnitListsAdapter(final Context context, final List<NewProjectElevationPlanUnitPO> unitList, final int priceType,
			final double rate, final String sign) {
		super();
		this.context = context;
		this.unitList = unitList;
		this.priceType = priceType;
		this.rate = rate;
		this.sign = sign;
	}

	@Override
	public int getCount() {
		return unitList.size();
	}

	@Override
	public Object getItem(final int position) {
		return unitList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		if (view == null) {
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.npm_elevation_plan_block_listview_layout, parent, false);
		}
		final NewProjectElevationPlanUnitPO npmunitType = unitList.get(position);

		// type
		String unittype = "";
		unittype = npmunitType.getUnitType() + "(" + npmunitType.getRoomType() + ")";
		final TextView unittypeValue = (TextView) view.findViewById(R.id.typeValue);
		unittypeValue.setText(unittype);

		// size
		String npmsize = "";
		npmsize = npmunitType.getSize() + " sqft";
		final TextView sizeValue = (TextView) view.findViewById(R.id.sizeValue);
		sizeValue.setText(npmsize);

		// price
		String npmprice = "";
		final TextView priceValue = (TextView) view.findViewById(R.id.priceValue);
		try {
			// With no price list, the unit's own price string is shown without rate or sign. An
			// index past the end of the list or a price that does not parse lands in the catch and
			// leaves the price blank.
			if(npmunitType.getPrices().size() > 0) {
				final String templabel = npmunitType.getPrices().get(priceType).getPrice();
				// With a price of "1250000" and a rate of 0.5, the product 625000.0 is cut to the
				// int 625000. Fractions are dropped, not rounded, and products beyond the int
				// range saturate at its limits.
				String labelvalue = Integer.toString((int)(Double.parseDouble(templabel) * rate) );
				if(StringUtil.isNullOrEmpty(labelvalue))
					labelvalue = "";
				else labelvalue = NumberUtil.formatPriceCommaWithCurrency(labelvalue, sign);
				npmprice = " " + labelvalue;
			}
			else npmprice = npmunitType.getPrice();
		} catch (final Exception e) {
			e.printStackTrace();
			npmprice = "";
		}
		priceValue.setText(npmprice);

		String title_floor="";
		title_floor = "#" + npmunitType.getFloor() + "-" + npmunitType.getStack();
		final TextView textview_title_floor = (TextView) view.findViewById(R.id.textView_title);
		textview_title_floor.setText(title_floor);

		// availability
		final String npmAvailability = npmunitType.getAvailability();
		final TextView tn = (TextView) view.findViewById(R.id.stateAva);
		// The text and indicator are first restored to their layout state.
		if (tn.getTag() == null) tn.setTag(tn.getText());
		// The tag holds the text the layout gave this view the first time it was bound, so a row
		// reused after a U unit gets its original text back.
		tn.setText((CharSequence) tn.getTag());
		resetVisibility(view.findViewById(R.id.img_indicator));
		// A, R and S choose the icon. U clears the icon, writes the text and hides the indicator.
		// Other codes leave the icon as it is.
		if (npmAvailability.equals("A")) {
			tn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.available, 0, 0, 0);
		} else if (npmAvailability.equals("R")) {
			tn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.interested, 0, 0, 0);

		} else if (npmAvailability.equals("S")) {
			tn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sold, 0, 0, 0);

		} else if (npmAvailability.equals("U")) {
			tn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tn.setText("(Unavailable)");
			view.findViewById(R.id.img_indicator).setVisibility(View.INVISIBLE);
		}

		// special label list
		final List<String> tempSPL = npmunitType.getSpecialSymbols();
		// S shows the star and its label, V shows option1 and B shows option2. Other codes are
		// ignored, and these views are first restored to their layout visibility.
		resetVisibility(view.findViewById(R.id.star));
		resetVisibility(view.findViewById(R.id.starLabel));
		resetVisibility(view.findViewById(R.id.option1));
		resetVisibility(view.findViewById(R.id.option2));
		// Codes only ever turn views visible here, so several codes show several markers and a
		// repeated code has no further effect.
		for (int s = 0; s < tempSPL.size(); s++) {
			spValue = tempSPL.get(s);
			if (spValue.equals("S")) {
				final TextView star = (TextView) view.findViewById(R.id.star);
				final TextView starLabel = (TextView) view.findViewById(R.id.starLabel);
				star.setVisibility(View.VISIBLE);
				starLabel.setVisibility(View.VISIBLE);
			}
			else if (spValue.equals("V")) {
				final TextView temp =(TextView) view.findViewById(R.id.option1);
				temp.setVisibility(View.VISIBLE);
			}
			else if (spValue.equals("B")) {
				final TextView temp2 =(TextView) view.findViewById(R.id.option2);
				temp2.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/**
	 * Stores the view's visibility in its tag on first use and restores it on every later call.
	 * The tag must not be set elsewhere to a non-Integer, or the cast fails.
	 */
	private static void resetVisibility(final View v) {
		if (v.getTag() == null) v.setTag(v.getVisibility());
		v.setVisibility((Integer) v.getTag());
	}

	/**
	 * Only rows bound after this call use the new index; rows already shown keep their old price
	 * until the list redraws them.
	 */
	public void changePriceType(final int priceType) {
		this.priceType = priceType;
	}
}
