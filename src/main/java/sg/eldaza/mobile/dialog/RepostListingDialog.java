/*
 * Confirms reposting one listing. The setters collect display details, then show() asks the server
 * for the posting cost and the user's credit balance, and only builds and displays the dialog once
 * that response arrives. The view is inflated and the AlertDialog created on the first successful
 * response; later calls reuse that dialog. Each detail row is hidden when its data is missing.
 * Confirm sends the repost request, and only after the server answers does it dismiss the dialog
 * and notify OnActionListener.
 */
package sg.eldaza.mobile.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserConfigDao;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class RepostListingDialog {

	// constructor parameters
	private Context context;
	/**
	 * Either an id made only of digits or some other id string; which form it takes decides the
	 * request Confirm sends.
	 */
	private String encyptedId;
	private RepostListingDialog.OnActionListener callback;

	// action parameters
	private boolean showAutoRefresh = false;

	// other parameters
	private AlertDialog dialog;
	private ImageLoader imageLoader;

	// data fields
	private String name;
	private String listingPhotoUrlFull;
	/**
	 * Boxed, so a value never set stays null and is treated like false.
	 */
	private Boolean isExclusive;
	private String type;
	private String askingPrice;
	/**
	 * Null or 0 hides both x-value views.
	 */
	private Integer xValue;
	private String builtSize;
	private String landSize;
	private String bedroom;

	// from server request
	private int cost;
	/**
	 * Filled together with cost from the server response before initialDialog runs.
	 */
	private int balance;

	// set together with the sizes
	private String subType;

	public RepostListingDialog(Context context, String encryptedId, RepostListingDialog.OnActionListener callback) {
		this.context = context;
		this.encyptedId = encryptedId;
		this.callback = callback;
		imageLoader = new ImageLoader(context);
	}
	
	/**
	 * Controls only whether the checkbox row is visible; the stored preference is read and written
	 * either way.
	 */
	public RepostListingDialog setShowAutoRefresh(boolean showAutoRefresh) {
		this.showAutoRefresh = showAutoRefresh;
		return this;
	}

	public RepostListingDialog setName(String name) {
		this.name = name;
		return this;
	}

	public RepostListingDialog setListingPhotoUrlFull(String listingPhotoUrlFull) {
		this.listingPhotoUrlFull = listingPhotoUrlFull;
		return this;
	}

	public RepostListingDialog setIsExclusive(boolean isExcluisve) {
		this.isExclusive = isExcluisve;
		return this;
	}

	/**
	 * A type of S, in any case, labels the price for sale; any other non-empty type labels it for
	 * rent.
	 */
	public RepostListingDialog setPrice(String type, String askingPrice) {
		this.type = type;
		this.askingPrice = askingPrice;
		return this;
	}

	public RepostListingDialog setxValue(Integer xValue) {
		this.xValue = xValue;
		return this;
	}

	/**
	 * When a size is present, subType must parse as an integer, since it chooses between the
	 * landed and non-landed formats.
	 */
	public RepostListingDialog setSize(String builtSize, String landSize, String subType) {
		this.builtSize = builtSize;
		this.landSize = landSize;
		this.subType = subType;
		return this;
	}

	public RepostListingDialog setBedroom(String bedroom) {
		this.bedroom = bedroom;
		return this;
	}

	/**
	 * Each call sends a new loadCreditsAndCost request, and the dialog appears only from
	 * handleResponse, so a request that never reaches it shows nothing.
	 */
	public void show() {
		Map<String, String> params = new HashMap<>();
		params.put("action", "loadCreditsAndCost");
		// This alias lets the anonymous callback write the outer cost and balance fields.
		final RepostListingDialog dialog = this;
		new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke", params, "postingCost", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject jsonObject) throws Exception {
				// getInt throws if either key is absent, and initialDialog is then skipped.
				dialog.cost = jsonObject.getInt("postingCost");
				dialog.balance = jsonObject.getInt("credits");

				initialDialog();
			}
		}).setCloseWhenError(false).execute();
	}

	private void initialDialog() {
		// Built only once, so on later calls the view keeps the text written on the first build.
		if (this.dialog == null) {
			View view = View.inflate(context, R.layout.repost_listing_dialog, null);

			final TextView textViewName = (TextView) view.findViewById(R.id.textView_name);
			if (StringUtil.isNullOrEmpty(name)) {
				textViewName.setVisibility(View.GONE);
			} else {
				textViewName.setText(name);
			}

			ImageView imageView_photo = (ImageView) view.findViewById(R.id.imageView_photo);
			if (StringUtil.isNullOrEmpty(listingPhotoUrlFull)) {
				imageView_photo.setVisibility(View.GONE);
			} else {
				// A placeholder drawable shows until the loader replaces it; spaces are escaped as
				// %20 to keep the URL valid.
				imageView_photo.setImageResource(R.drawable.srx);
				imageLoader.DisplayImage(listingPhotoUrlFull.replaceAll(" ", "%20"), imageView_photo);
			}

			final TextView textView_tag = (TextView) view.findViewById(R.id.textView_tag);
			textView_tag.setVisibility(isExclusive != null && isExclusive ? View.VISIBLE : View.GONE);

			// 1. price
			TextView textView_priceLabel = (TextView) view.findViewById(R.id.textView_priceLabel);
			if (StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(askingPrice)) {
				textView_priceLabel.setVisibility(View.GONE);
			} else {
				textView_priceLabel.setText("S".equalsIgnoreCase(type) ? context.getString(R.string.myListings_forSale) : context.getString(R.string.myListings_forRent));
			}

			TextView textView_priceValue = (TextView) view.findViewById(R.id.textView_priceValue);
			if (StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(askingPrice)) {
				textView_priceValue.setVisibility(View.GONE);
			} else {
				if (!StringUtil.whetherHasPrice(askingPrice)) {
					textView_priceValue.setText(R.string.viewToOffer);
				} else {
					// The pattern shows whole dollars with grouping, e.g. 1250000 becomes
					// $1,250,000.
					textView_priceValue.setText(new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(askingPrice)));
				}
			}

			// 2. x-value
			TextView textView_xValueValue = (TextView) view.findViewById(R.id.textView_xValueValue);
			TextView textView_xValueLabel = (TextView) view.findViewById(R.id.textView_xValueLabel);
			if (xValue == null || xValue == 0) {
				textView_xValueValue.setVisibility(View.GONE);
				textView_xValueLabel.setVisibility(View.GONE);
			} else {
				// For example, 850000 shows as $850,000.
				textView_xValueValue.setText(new DecimalFormat("$###,###,###").format(xValue));
			}

			// 3. sqft sqm
			TextView textView_size = (TextView) view.findViewById(R.id.textView_size);
			// Hidden when subType is missing or both sizes are empty.
			if (StringUtil.isNullOrEmpty(subType) || (StringUtil.isNullOrEmpty(builtSize) && StringUtil.isNullOrEmpty(landSize))) {
				textView_size.setVisibility(View.GONE);
			} else {
				// Landed types prefer the land size tagged l and fall back to the built size
				// tagged b. Other types show the built size in sqft plus its sqm conversion, and
				// with only a land size the row stays visible but empty. The ###,### pattern
				// rounds to whole numbers, so 1076.4 shows as 1,076.
				if (CommonUtil.isLanded(Integer.parseInt(subType))) {
					if (StringUtil.isNullOrEmpty(landSize)) {
						textView_size.setText(new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")");
					} else {
						textView_size.setText(new DecimalFormat("###,###").format(Double.parseDouble(landSize)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")");
					}
				} else if (!StringUtil.isNullOrEmpty(builtSize)) {
					textView_size.setText(new DecimalFormat("###,###").format(Double.parseDouble(builtSize)) + " " + context.getString(R.string.sqft) + " / " + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(builtSize))) + " " + context.getString(R.string.sqm));
				} else {
					textView_size.setText("");
				}
			}

			// 4. bedroom
			TextView textView_bedroom = (TextView) view.findViewById(R.id.textView_bedroom);
			if (StringUtil.isNullOrEmpty(bedroom)) {
				textView_bedroom.setVisibility(View.GONE);
			} else {
				textView_bedroom.setText(bedroom);
			}

			TextView textView_cost = (TextView) view.findViewById(R.id.textView_cost);
			// Cost is printed as a plain integer, while the balance below gets grouping, e.g.
			// 12500 shows as 12,500.
			textView_cost.setText(context.getString(R.string.cost) + ": " + cost + " " + context.getString(R.string.credit));

			TextView textView_balance = (TextView) view.findViewById(R.id.textView_balance);
			textView_balance.setText(context.getString(R.string.creditBalance) + ": " + new DecimalFormat("###,###").format(balance) + " " + context.getString(R.string.credits));

			String autoRefresh = UserConfigDao.getAutoRefreshMyListingsAfterRepost(context);
			final CheckBox checkBoxAutoRefresh = (CheckBox) view.findViewById(R.id.checkBox_autoRefresh);
			// The preference is stored as the string true or false; any other stored value leaves
			// the box unchecked.
			checkBoxAutoRefresh.setChecked("true".equals(autoRefresh));
			checkBoxAutoRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean newAutoRefresh = checkBoxAutoRefresh.isChecked();
					if (newAutoRefresh) {
						UserConfigDao.setAutoRefreshMyListingsAfterRepost(context, "true");
					} else {
						UserConfigDao.setAutoRefreshMyListingsAfterRepost(context, "false");
					}
				}
			});
			((View) checkBoxAutoRefresh.getParent()).setVisibility(showAutoRefresh ? View.VISIBLE : View.GONE);

			AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.AlertDialogTheme)
					.setTitle(R.string.repostListing)
					.setView(view)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						// An empty listener is still needed so that the builder creates the
						// positive button looked up after show.
						public void onClick(DialogInterface dialog, int whichButton) {
							// placeholder to override
						}
					})
					.setNegativeButton(R.string.cancel, null);
			this.dialog = builder.create();
		}

		// The buttons exist only after show(), so the real handler is attached afterwards.
		// Replacing the button's click listener keeps the dialog open on tap until a request
		// succeeds.
		if (!this.dialog.isShowing()) {
			this.dialog.show();
			Button positiveButton = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// An all-digit id is sent as a one-element JSON array of ints, e.g. "123"
					// becomes [123]. Any other id goes through createUpdateALMSListing with the
					// repost, post and finalise flags set.
					if(TextUtils.isDigitsOnly(encyptedId)){
						JSONArray listingsJsonArray = new JSONArray();
						listingsJsonArray.put(Integer.parseInt(encyptedId));
						Map<String, String> params = new HashMap<>();
						params.put("action", "repostMultipleListings");
						params.put("listingIds", listingsJsonArray.toString());

						new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postAlmsServices.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
							@Override
							public void handleResponse(JSONObject jsonObject) throws Exception {
								// Only this branch shows a toast before dismissing.
								Toast.makeText(context, "Reposting Successfully", Toast.LENGTH_LONG).show();

								RepostListingDialog.this.dialog.dismiss();
								callback.onRepostSuccessfully(encyptedId);
							}
						}).setCloseWhenError(false).execute();

					} else{
						Map<String, String> params = new HashMap<>();
						params.put("action", "createUpdateALMSListing");
						params.put("encryptedId", encyptedId);
						params.put("repostListing", "true");
						params.put("post", "true");
						params.put("finaliseChanges", "true");

						new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postAlmsServices.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
							@Override
							public void handleResponse(JSONObject jsonObject) throws Exception {
								RepostListingDialog.this.dialog.dismiss();
								callback.onRepostSuccessfully(encyptedId);
							}
						}).setCloseWhenError(false).execute();
					}

				}
			});
		}
	}

	/**
	 * Called, after the server accepts the repost, with the same id that was passed to the
	 * constructor.
	 */
	public interface OnActionListener {
		void onRepostSuccessfully(String encryptedId);
	}
}
