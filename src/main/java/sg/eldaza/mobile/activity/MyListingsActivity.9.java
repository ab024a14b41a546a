package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.volley.toolbox.NetworkImageView;
import java.text.DecimalFormat;
import java.util.List;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;

public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {

	// Image loader
	private com.android.volley.toolbox.ImageLoader mImageLoader;

	private class DraftExclusiveRowAdapter extends SimpleBaseAdapter {

		private Context context;

		private List<UnsubmittedCeaFormPO> listings;

		/**
		 * context must be an Activity, because both click handlers cast it to start an activity
		 * for a result.
		 */
		public DraftExclusiveRowAdapter(Context context, List<UnsubmittedCeaFormPO> listings) {
			this.context = context;
			this.listings = listings;
		}

		@Override
		public int getCount() {
			// A null list shows as an empty list rather than failing.
			return listings == null ? 0 : listings.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep the previous listing's text, visibility and listeners, so every
			// field below is set or hidden in both branches.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.my_listings_draft_exclusive_row, null);
			}
			final UnsubmittedCeaFormPO listing = listings.get(position);
			// Name
			TextView tvName = (TextView) convertView.findViewById(R.id.textView_name);
			String name = "";
			Integer formType = listing.getFormType();
			// formType is unboxed here, so a null type throws. A type outside 5–8 leaves the name
			// empty, and the text then starts with " - ".
			if (formType == 5)
				name = getString(R.string.myListings_form5);
			else if (formType == 6)
				name = getString(R.string.myListings_form6);
			else if (formType == 7)
				name = getString(R.string.myListings_form7);
			else if (formType == 8)
				name = getString(R.string.myListings_form8);
			name += StringUtil.isNullOrEmpty(listing.getPropertyClassification()) ? "" : " - "
					+ listing.getPropertyClassification();
			tvName.setText(name);
			// Image
			final NetworkImageView imgPhoto = (NetworkImageView) convertView.findViewById(R.id.imageView_photo);
			if (StringUtil.isNullOrEmpty(listing.getListingPhotoUrl()))
				imgPhoto.setImageResource(R.drawable.upload_photo);
			else {
				// Only spaces are encoded, as %20, before the URL is loaded. Other characters pass
				// through as given.
				if (!StringUtil.isNullOrEmpty(listing.getListingPhotoUrl()))
					imgPhoto.setImageUrl(listing.getListingPhotoUrl().replaceAll(" ", "%20"), mImageLoader);
			}
			// The listener is replaced on each bind so that a recycled view opens the current
			// listing's form. The photo screen answers under request code 88.
			imgPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, UploadExclusivePhotosActivity.class);
					i.putExtra("formId", listing.getFormId());
					((Activity) context).startActivityForResult(i, 88);
				}
			});
			// Address
			TextView tvAddress = (TextView) convertView.findViewById(R.id.textView_address);
			if (StringUtil.isNullOrEmpty(listing.getPropertyString())) {
				tvAddress.setText(null);
				tvAddress.setVisibility(View.GONE);
			} else {
				tvAddress.setText(listing.getPropertyString());
				tvAddress.setVisibility(View.VISIBLE);
			}
			// Expected value
			TextView tvExpectedValue = (TextView) convertView.findViewById(R.id.textView_expectedValue);
			Integer expectedValue = listing.getPrice();
			// A price of zero counts as absent. The value and its label are hidden together, so
			// the two checks must stay the same.
			if (expectedValue == null || expectedValue.intValue() == 0) {
				tvExpectedValue.setText(null);
				tvExpectedValue.setVisibility(View.GONE);
			} else {
				// For example, 1250000 formats as "$1,250,000".
				tvExpectedValue.setText(new DecimalFormat("$###,###").format(expectedValue));
				tvExpectedValue.setVisibility(View.VISIBLE);
			}
			TextView tvExpectedLabel = (TextView) convertView.findViewById(R.id.textView_expectedLabel);
			if (expectedValue == null || expectedValue.intValue() == 0)
				tvExpectedLabel.setVisibility(View.GONE);
			else
				tvExpectedLabel.setVisibility(View.VISIBLE);
			// Asking value
			TextView tvAskingValue = (TextView) convertView.findViewById(R.id.textView_askingValue);
			Integer askingValue = listing.getListPrice();
			if (askingValue == null || askingValue.intValue() == 0) {
				tvAskingValue.setText(null);
				tvAskingValue.setVisibility(View.GONE);
			} else {
				tvAskingValue.setText(new DecimalFormat("$###,###").format(askingValue));
				tvAskingValue.setVisibility(View.VISIBLE);
			}
			TextView tvAskingLabel = (TextView) convertView.findViewById(R.id.textView_askingLabel);
			if (askingValue == null || askingValue.intValue() == 0)
				tvAskingLabel.setVisibility(View.GONE);
			else
				tvAskingLabel.setVisibility(View.VISIBLE);
			// Validity
			String commencementDate = listing.getCommencementDate();
			String expiryDate = listing.getExpiryDate();
			TextView tvValidityValue = (TextView) convertView.findViewById(R.id.textView_validityValue);
			// The validity range appears only when both dates are non-empty. One date alone shows
			// neither the value nor the label.
			if (StringUtil.isNullOrEmpty(commencementDate) || StringUtil.isNullOrEmpty(expiryDate)) {
				tvValidityValue.setText(null);
				tvValidityValue.setVisibility(View.GONE);
			} else {
				tvValidityValue.setText(DateUtil.convert(DateUtil.convert(commencementDate, "dd MMM, yyyy"),
						"MMM dd") 
						+ " " + getString(R.string.toLowerCase)
						+ " " + DateUtil.convert(DateUtil.convert(expiryDate, "dd MMM, yyyy"), "MMM dd"));
				tvValidityValue.setVisibility(View.VISIBLE);
			}
			TextView tvValidityLabel = (TextView) convertView.findViewById(R.id.textView_validityLabel);
			if (StringUtil.isNullOrEmpty(commencementDate) || StringUtil.isNullOrEmpty(expiryDate))
				tvValidityLabel.setVisibility(View.GONE);
			else
				tvValidityLabel.setVisibility(View.VISIBLE);
			// Created on
			TextView tvCreatedDate = (TextView) convertView.findViewById(R.id.textView_date);
			if (StringUtil.isNullOrEmpty(listing.getFirstSubmitted())) {
				tvCreatedDate.setText(null);
				tvCreatedDate.setVisibility(View.GONE);
			} else {
				tvCreatedDate.setText(context.getString(R.string.myListings_createdOn) + " "
						+ DateUtil.convert(DateUtil.convert(listing.getFirstSubmitted(), "dd MMM, yyyy"),
								"dd MMM yyyy"));
				tvCreatedDate.setVisibility(View.VISIBLE);
			}
			// The form screen answers under request code 1988, separate from the photo screen's
			// 88.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, MyExclusivesAgreementActivity.class);
					i.putExtra("formId", listing.getFormId());
					// The type is sent as a String, and a null type throws here. The keys
					// "formId", "formType" and "fromType" must match what the receiving activity
					// reads.
					i.putExtra("formType", listing.getFormType().toString());
					i.putExtra("fromType", "draft");
					((Activity) context).startActivityForResult(i, 1988);
				}
			});
			return convertView;
		}

		public List<UnsubmittedCeaFormPO> getListings() {
			return listings;
		}
	}
	
	private class SortableAdapter extends MultiSectionsAdapter2 {

		public SortableAdapter(Context context) {
			super(context);
		}
	}
	// ********************************************************************************
	// * Inner class/interface
	// ********************************************************************************
	public class XValuePo {

		private String lisingId;

		private String xValue;

		public String getLisingId() {
			return lisingId;
		}

		public String getxValue() {
			return xValue;
		}

		public void setxValue(String xValue) {
			this.xValue = xValue;
		}

	}

}
