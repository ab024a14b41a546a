package sg.eldaza.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.dialog.ChangeListingPriceDialog;
import sg.eldaza.mobile.dialog.EditListingDialog;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.videoPO;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.listener.CallOnClickListener;
import sg.eldaza.mobile.listener.SMSOnClickListener;
import sg.eldaza.mobile.listener.SSMOnClickListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ListingDetailViewActivity extends BaseActivity implements EditListingDialog.OnOptionClickListener {
	
	Activity activity = this;
	HomeListingPO listingPO = new HomeListingPO();
	/**
	 * The request code matched in onRequestPermissionsResult for the phone permission.
	 */
	public static final int PERMISSIONS_REQUEST_CALL_PHONE = 15000;
	private MemoryCache memoryCache = new MemoryCache();
	private String fromType;
	private JSONObject jsonListingSource;
	private String encryptedId;
	private TableLayout tableViewEthnicSPRQuota;
	private JSONArray jsonSPRQuotaArray;
	private Spinner spinnerEthnic;
	private Spinner spinnerCitizenship;
	private TextView textViewBuyerSellerAddress;
	private TextView textViewEthnic;
	private TextView textViewCitizen;
	private TextView textViewSeller;
	private String showXValue = "0";
	/**
	 * Sent back to the caller as the isUpdated extra, so it can tell whether the listing changed.
	 */
	private boolean refresh = false;
	/**
	 * Builds the action bar for the list this listing came from. listingDetailPO is parsed before
	 * fromType is checked, so a missing listingDetailPO or a null fromType is caught and yields an
	 * empty list. That includes the search-result branch. transactionSrx and every unknown type
	 * also get no actions.
	 */
	private List<ActionItem> generateActionBarItems() {
		final List<ActionItem> actionBarItems = new ArrayList<ActionItem>();
		try {

			final JSONObject listingDetailPO = jsonListingSource.getJSONObject("listingDetailPO");
			final ListingPO listing = new Gson().fromJson(listingDetailPO.getString("listingPO"), ListingPO.class);

			if (fromType.equals("activeSrx")) {
				actionBarItems.add(new ActionItem(R.drawable.listing_edit, getString(R.string.edit), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Offers options 0, 1 and 3, which onOptionClicked handles as price
						// change, media edit and detail update. Option 4 is never offered from
						// here.
						EditListingDialog e = new EditListingDialog(ListingDetailViewActivity.this, Arrays.asList(new Integer[]{0, 1, 3}), ListingDetailViewActivity.this);
						e.setShowExplanation(true).show();

					}
				}));
				actionBarItems.add(new ActionItem(R.drawable.listing_repost, getString(R.string.repost), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ListingDetailViewActivity.this.clickRepost(listing);
					}
				}));
				actionBarItems.add(new ActionItem(R.drawable.listing_takeoff, getString(R.string.takeOff), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ListingDetailViewActivity.this, R.style.AlertDialogTheme).setMessage(R.string.listingDetailView_takeOffWarning).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.takeOff, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								final JSONArray jsonIds = new JSONArray();
								// The takeoff action takes a JSON array of ids, so a single
								// listing is sent as a one-element array such as [123]. The id
								// must parse as an int.
								jsonIds.put(Integer.parseInt(listing.getId()));
								Map<String, String> params = new HashMap<String, String>();
								params.put("action", "takeOffMultipleListings");
								params.put("listingIds", jsonIds.toString());
								new SimpleRequestResponseTask(ListingDetailViewActivity.this, PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

									@Override
									public void handleResponse(JSONObject jsonSource) {
										// The result is set before the dialog is shown, so the
										// caller sees isUpdated even if the user leaves by Back.
										refresh = true;
										Intent intent = new Intent();
										intent.putExtra("isUpdated", refresh);
										ListingDetailViewActivity.this.setResult(Activity.RESULT_OK, intent);
										UIUtil.getAlertDialogAndClose(ListingDetailViewActivity.this,
												getString(R.string.app_name), "Take Off Successfully!").show();
									}
								}).setCloseWhenError(false).execute();
							}
						}).create().show();
					}
				}));

			} else if (fromType.equals("takenOffSrx")) {
				actionBarItems.add(new ActionItem(R.drawable.listing_edit, getString(R.string.edit), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						EditListingDialog e = new EditListingDialog(ListingDetailViewActivity.this, Arrays.asList(new Integer[]{0, 1, 3}), ListingDetailViewActivity.this);
						e.setShowExplanation(true).show();

					}
				}));
				actionBarItems.add(new ActionItem(R.drawable.listing_repost, getString(R.string.repost), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ListingDetailViewActivity.this.clickRepost(listing);
					}
				}));
				actionBarItems.add(new ActionItem(R.drawable.listing_delete, getString(R.string.delete), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteListing(listing);
					}
				}));

			} else if (fromType.equals("expiredSrx")) {

				actionBarItems.add(new ActionItem(R.drawable.listing_edit, getString(R.string.edit), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						EditListingDialog e = new EditListingDialog(ListingDetailViewActivity.this, Arrays.asList(new Integer[]{0, 1, 3}), ListingDetailViewActivity.this);
						e.setShowExplanation(true).show();

					}
				}));
				actionBarItems.add(new ActionItem(R.drawable.listing_repost, getString(R.string.repost), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ListingDetailViewActivity.this.clickRepost(listing);

					}

				}));
				actionBarItems.add(new ActionItem(R.drawable.listing_delete, getString(R.string.delete), true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteListing(listing);
					}
				}));
			} else if (fromType.equals("transactionSrx")) {
			} else if (!fromType.equals("SearchResultListingDetailsAdapter")) {
			} else {
				return generateActionBarItemsFromSearchListings();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actionBarItems;
	}

    /**
     * Key and label arrays are parallel and matched by index. Index 0 is skipped, and the seller
     * line is built only when both values are non-empty. Citizenship labels are appended with a
     * leading space, so ethnic label "A" and citizenship label "B" give "A B". If nothing matches,
     * the seller view is made visible but keeps its previous text.
     */
    public void setSellerDetail(String sellerEthnic, String sellerCitizenship, String address) {

        String ethnic_Entire[] = ListingDetailViewActivity.this.getResources().getStringArray(R.array.ethnickey);
        String ethnic_Str[] = ListingDetailViewActivity.this.getResources().getStringArray(R.array.ethnic);

        String cittizenArray[] = ListingDetailViewActivity.this.getResources().getStringArray(R.array.citizenshipKeys2);
        String cittizen_Str[] = ListingDetailViewActivity.this.getResources().getStringArray(R.array.citizenship2);

        textViewSeller.setVisibility(View.VISIBLE);
        if (!StringUtil.isNullOrEmpty(sellerEthnic) && !StringUtil.isNullOrEmpty(sellerCitizenship)) {

            String ethin = "";
            String citizen_ship = "";

            for (int j = 1; j < ethnic_Entire.length; j++) {
                if (ethnic_Entire[j].equalsIgnoreCase(sellerEthnic.trim())) {
                    ethin = ethnic_Str[j];
                }
            }

            for (int j = 1; j < cittizenArray.length; j++) {
                if (cittizenArray[j].equalsIgnoreCase(sellerCitizenship.trim())) {
                    citizen_ship = citizen_ship + " " + cittizen_Str[j];
                }
            }

            if (!StringUtil.isNullOrEmpty(ethin + citizen_ship)) {
                ethin = "The seller is - <b><font color='#173862'>" + ethin + citizen_ship + "</font></b>";
                Spanned sp = Html.fromHtml(ethin);
                textViewSeller.setText(sp);
            }
        }
        // This use for buyer
        String str = "Based on the HDB Ethnic Integration Policy and SPR Quota for <b><font color='#173862'>"
                + address + "</font></b>,  these are the set of buyers who are eligible to purchase this HDB unit.";
        Spanned sp = Html.fromHtml(str);
        textViewBuyerSellerAddress.setText(sp);
    }

    /**
     * Buyer mode (isG true) reads one row of the quota matrix and seller mode reads one column, so
     * the matrix must be square and indexed in the same order as ethnic_plus_citizenship_key. For
     * example, with [[1,0],[1,1]] and the first key, buyer mode shows name0 ticked and name1
     * crossed, while seller mode shows both ticked. Only "1" gives a tick; any other value gives a
     * cross.
     */
    private void generateSPRQuotaTableView(String ethnic, Boolean isG, String citizenship_str) {

		String ethinKeys[] = this.getResources().getStringArray(R.array.ethnic_plus_citizenship_key);
		String ethinNames[] = this.getResources().getStringArray(R.array.ethnic_plus_citizenship_value);
		if (isG) {
			textViewEthnic.setVisibility(View.GONE);
			spinnerEthnic.setVisibility(View.GONE);
			textViewCitizen.setVisibility(View.GONE);
			spinnerCitizenship.setVisibility(View.GONE);
		} else {

			textViewSeller.setVisibility(View.GONE);
			textViewEthnic.setVisibility(View.VISIBLE);
			spinnerEthnic.setVisibility(View.VISIBLE);
			textViewCitizen.setVisibility(View.VISIBLE);
			spinnerCitizenship.setVisibility(View.VISIBLE);

		}
		try {
			if (jsonSPRQuotaArray != null) {

				// The table is cleared before rebuilding, so repeated calls do not stack rows.
				// When jsonSPRQuotaArray is null, the table and its header are left as they were.
				tableViewEthnicSPRQuota.removeAllViewsInLayout();
				TableRow tableRowayout = new TableRow(getApplicationContext());
				TextView textViewHead1 = new TextView(getApplicationContext());
				textViewHead1.setText("Seller");
                if (isG) {
                    textViewHead1.setText("Buyer");
                } else {
                    textViewHead1.setText("Seller");
                }
                textViewHead1.setBackgroundColor(this.getResources().getColor(R.color.darkblue));
				textViewHead1.setTextColor(this.getResources().getColor(R.color.white));
				textViewHead1.setPadding(5, 5, 5, 5);
				TextView textViewHead2 = new TextView(getApplicationContext());
				textViewHead2.setText("Eligible");
				textViewHead2.setBackgroundColor(this.getResources().getColor(R.color.darkblue));
				textViewHead2.setTextColor(this.getResources().getColor(R.color.white));
				textViewHead2.setPadding(5, 5, 5, 5);
				tableRowayout.addView(textViewHead1);
				tableRowayout.addView(textViewHead2);
				tableViewEthnicSPRQuota.addView(tableRowayout);
				if (isG) {
					// Several keys can match ignoring case; each matching row appends its own set
					// of rows to the table.
					for (int i = 0; i < ethinKeys.length; i++) {
						if (ethinKeys[i].equalsIgnoreCase(ethnic)) {
							JSONArray jsonRow = jsonSPRQuotaArray.getJSONArray(i);
							for (int j = 0; j < jsonRow.length(); j++) {
								String val = jsonRow.getString(j);
								String ethinKey = ethinKeys[j];
								String ethinValue = ethinNames[j];
								TableRow tableRow = new TableRow(getApplicationContext());
								TextView textView = new TextView(getApplicationContext());
								textView.setText(ethinValue);
								textView.setTextColor(this.getResources().getColor(R.color.black));
								ImageView imageView = new ImageView(getApplicationContext());
								if (val.equals("1")) {
									imageView.setImageResource(R.drawable.correct_mark);
								} else {
									imageView.setImageResource(R.drawable.red_cross);
								}
								tableRow.addView(textView);
								tableRow.addView(imageView);
								tableViewEthnicSPRQuota.addView(tableRow);
							}
						}
					}
				} else {
					// Each row j is labelled ethinNames[j] and contributes the cell in the column
					// whose key equals ethnic. The match here is case-sensitive, unlike buyer
					// mode, and at most one cell per row is added because of the break.
					for (int j = 0; j < jsonSPRQuotaArray.length(); j++) {
						JSONArray jsonRow = jsonSPRQuotaArray.getJSONArray(j);
						String ethinValue = ethinNames[j];
						for (int i = 0; i < jsonRow.length(); i++) {
							String val = jsonRow.getString(i);
							String ethinKey = ethinKeys[i];
							String ethinName = ethinNames[i];

							if (ethnic.equals(ethinKey)) {
								TableRow tableRow = new TableRow(getApplicationContext());
								TextView textView = new TextView(getApplicationContext());
								textView.setText(ethinValue);
								textView.setTextColor(this.getResources().getColor(R.color.black));
								ImageView imageView = new ImageView(getApplicationContext());
								if (val.equals("1")) {
									imageView.setImageResource(R.drawable.correct_mark);
								} else {
									imageView.setImageResource(R.drawable.red_cross);
								}
								tableRow.addView(textView);
								tableRow.addView(imageView);
								tableViewEthnicSPRQuota.addView(tableRow);
								break;
							}
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Below API 23, CALL_PHONE is granted at install, so the number is dialled at once. From API
     * 23 on, it must be granted at runtime first.
     */
    private Dialog generateCallDialog(final String agentName, final String agentNumber) {
        return new AlertDialog.Builder(this, R.style.AlertDialogTheme).setTitle(R.string.call).setMessage(agentName + "  " + agentNumber).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Call for the marshmallow and above devices
                if (Build.VERSION.SDK_INT < 23) {
                    dialAgent(agentNumber);
                } else if (ListingDetailViewActivity.this.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ListingDetailViewActivity.this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    dialAgent(agentNumber);
                }
            }
        }).setNegativeButton(R.string.no, null).create();
    }
    private void dialAgent(String number) {
        // ACTION_CALL places the call without the dialer's confirmation and needs the CALL_PHONE
        // permission.
        startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + number)));
    }

    private Dialog generateSmsDialog(final String agentName, final String agentNumber, final String finalSMSBody) {
        return new AlertDialog.Builder(this, R.style.AlertDialogTheme).setTitle(R.string.sms).setMessage(agentName + "  " + agentNumber).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmation only opens a second dialog, where SmsChoiceAdapter offers the
                // ways to send the prepared body.
                new SimpleRowsDialog(ListingDetailViewActivity.this, null, new SmsChoiceAdapter(ListingDetailViewActivity.this, agentNumber, finalSMSBody)).show();
            }
        }).setNegativeButton(R.string.no, null).create();
    }

    /**
     * The listing is re-parsed from jsonListingSource on every click. If that source is null, for
     * example right after a price update, the exception is caught and the option does nothing.
     */
    @Override
    public void onOptionClicked(int optionSelected) {
        try {
            final JSONObject listingDetailPO = jsonListingSource.getJSONObject("listingDetailPO");
            final ListingPO listing = new Gson().fromJson(listingDetailPO.getString("listingPO"), ListingPO.class);

            if (optionSelected == 0) {
                String prevPrice = listing.getAskingPrice();
                // The previous price is truncated to whole units for the prefill, so a parsed
                // value of 1250000.75 shows as 1250000. An empty price leaves the field unfilled.
                new ChangeListingPriceDialog(ListingDetailViewActivity.this, StringUtil.isNullOrEmpty(prevPrice) ? null : String.valueOf(StringUtil.parseSimpleMoneyString(prevPrice).intValue()), new ChangeListingPriceDialog.OnOptionClickListener() {

                    @Override
                    public void onUpdateClicked(String price, final Dialog chgPrcDialog) {
                        if (StringUtil.isNullOrEmpty(price)) {
                            UIUtil.getAlertDialogWithoutTitle(ListingDetailViewActivity.this, ListingDetailViewActivity.this.getString(R.string.changeListingPrice_pleaseKeyInThePrice)).show();
                        } else {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("action", "createUpdateALMSListing");
                            params.put("encryptedId", encryptedId);
                            params.put("listedPrice", price);
                            if ("activeSrx".equals(fromType)) {
                                params.put("finaliseChanges", "true");
                            }
                            new SimpleRequestResponseTask(ListingDetailViewActivity.this, PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                                @Override
                                public void handleResponse(final JSONObject jsonSource) throws Exception {
                                    chgPrcDialog.dismiss();
                                    refresh = true;
                                    // Clearing the cached source means the old price cannot be
                                    // read again before the views are refreshed.
                                    jsonListingSource = null;
                                    refreshViews();
                                }
                            }).setCloseWhenError(false).execute();
                        }
                    }
                }).show();
            } else if (optionSelected == 1) {
                Intent intent = new Intent(this, SrxCirclesPostEditListingActivity.class);
                intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                intent.putExtra("id", listing.getId());
                intent.putExtra("listingPO", listing);
                intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                this.startActivity(intent);
                // The cache key is the base URL plus the photo path with spaces written as %20. It
                // must be built exactly as when the image was cached, or the stale photo stays. A
                // null photo path throws, and the exception is caught.
                memoryCache.remove(PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"));
            } else if (optionSelected == 3) {
                Intent intent = new Intent(this, SrxCirclesPostEditListingActivity.class);
                intent.putExtra("postCircleListingFromType", "update");
                intent.putExtra("id", listing.getId());
                // showXValue starts as "0", so the listing's own flag is used only when this field
                // is empty.
                intent.putExtra("showXValue", StringUtil.isNullOrEmpty(ListingDetailViewActivity.this.showXValue) ? listing.getxValueDisplayInd() : showXValue);
                intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                intent.putExtra("listingPO", listing);
                // Only the first video is passed to the editor.
                if (listing.getVideoPOs().size() > 0) {
                    intent.putExtra("videos", (videoPO) listing.getVideoPOs().get(0));
                }
                // Request code 3 is handled in onActivityResult. Option 1 uses startActivity, so
                // no result comes back from a media edit.
                this.startActivityForResult(intent, 3);
                memoryCache.remove(PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"));
            } else if (optionSelected == 4) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "createUpdateALMSListing");
                params.put("encryptedId", encryptedId);
                // Posts and finalises in one request, then returns isUpdated to the caller and
                // closes.
                params.put("post", "true");
                params.put("finaliseChanges", "true");
                new SimpleRequestResponseTask(ListingDetailViewActivity.this, PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(final JSONObject jsonSource) throws Exception {
                        refresh = true;
                        Intent intent = new Intent();
                        intent.putExtra("isUpdated", refresh);
                        ListingDetailViewActivity.this.setResult(RESULT_OK, intent);
                        ListingDetailViewActivity.this.finish();
                    }
                }).setCloseWhenError(false).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Consumed here so this request code is not passed to the base class. An empty result
			// array means the request was cancelled.
			case PERMISSIONS_REQUEST_CALL_PHONE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0) {
					int grant =grantResults[0];

				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Any isUpdated extra refreshes the views first. Request code 1 always finishes with
	 * RESULT_OK, whatever its result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.hasExtra("isUpdated") && data.hasExtra("isUpdated")) {
			Boolean isUpdate = data.getBooleanExtra("isUpdated", false);
			this.refresh = isUpdate;
			if (this.refresh) {
				this.refreshViews();
			}
		}
		if (requestCode == 1) {
			Intent intent = new Intent();
			intent.putExtra("isUpdated", this.refresh);
			setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
		// Result of editing the listing details
		if (requestCode == 3) {
			// Result code 3 passes the new encryptedId back and forwards code 3 itself to the
			// caller.
			if (resultCode == 3) {
				String encrypytedId = data.getStringExtra("encryptedId");
				Intent intent = new Intent();
				intent.putExtra("encryptedId", encrypytedId);
				intent.putExtra("isUpdated", this.refresh);
				setResult(resultCode, intent);
				this.finish();
			} else if (resultCode == 5) {
				Intent intent = new Intent();
				intent.putExtra("isUpdated", this.refresh);
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			} else if (resultCode == -1) {
				refreshViews();
				refresh = true;
				Intent intent = new Intent();
				intent.putExtra("isUpdated", this.refresh);
				setResult(Activity.RESULT_OK, intent);
			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/**
	 * Call and SMS use the listingPO field, and SSM also uses agentPO. If agentPO cannot be
	 * parsed, a new empty AgentPO is used, so the SSM action is still added.
	 */
	public List<ActionItem> generateActionBarItemsFromSearchListings() {

		final List<ActionItem> actionBarItems = new ArrayList<ActionItem>();
		AgentPO agentPO = new AgentPO();
		try {
			agentPO = new Gson().fromJson(jsonListingSource.getString("agentPO"), AgentPO.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		actionBarItems.add(new ActionItem(null, "Call", true, new CallOnClickListener(this, listingPO, 1)));


		actionBarItems.add(new ActionItem(null, getResources().getString(R.string.sms), true, new SMSOnClickListener(this, listingPO, 1)));
		actionBarItems.add(new ActionItem(null, getResources().getString(R.string.SSM_TEXT), true, new SSMOnClickListener(this, agentPO, this.listingPO, 1)));
		return actionBarItems;
	}

}
