package sg.eldaza.mobile.activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.dialog.CirclesPickerDialog;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.CirclePO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Multi-page screen for posting or editing a listing. Each page view carries a PageDataViewHandler
 * that redraws it, validates it and reacts once the page is shown.
 */
public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

    /**
     * Callback run after a listing save succeeds.
     */
    private interface SaveListingInterface {
        void onSaveSuccessfully();
    }

    /**
     * Per-page hooks kept as a tag on each page view.
     */
    private interface PageDataViewHandler {
        void refreshPage();

        /**
         * @return null if OK, or error message
         */
        String validateData();

        void afterPageLoaded();

        boolean showNextPageArrow();
    }

    /**
     * Compared with "draft" to force the locate and ST property boxes on. Defaults to "" so the
     * equals calls never see null.
     */
    private String fromType = "";

    private boolean post;

    private boolean isNewVersionOrNot;

    private String totalHomeValue, reportsContained, reportsDownloaded, srxListingsCompeting,
            listingsPosted, projectName, streetName, teamAgents, cobrokeAgents, agentsInTms,
            listingsOnTms, interestedAgentsAlerts, propertyClassification,
            searchesForProject, totalSearchesMonth, endDate, publicListingsCompeting, agentCredits;

    /**
     * All circles offered by the picker. An empty list disables the picker.
     */
    private final List<CirclePO> circlePos;

    /**
     * Circles currently picked. It holds either the single "0" entry or only other circles, never
     * both.
     */
    private final List<CirclePO> circlePosSelected;

    private boolean isLocateSelected, isStPropertySelected, isCirclesSelected,
            isPostToSrxCircles, isAgentConnectSelected, isHomeReportSelected,
            isTmsSelected, isDisplayUnitNoPrivateCircles, isUnique;

    private TextView textViewTitle, textViewSrxListingsCompeting, textViewSrxListingsCompetingLabel,
            textViewCobrokeAgents, textViewTeamAgents, textViewSelectCircles,
            textViewInterestedAgentsAlerts, textViewSearchesForProject, textViewTotalSearchesMonth,
            textViewReportsContained, textViewReportsDownloaded, textViewTotalHomeValue,
            textViewFriendsExposed, textViewListingsPosted, textViewAgentsInTms,
            textViewListingsOnTms, textViewMyCredits, textViewEndDate, textViewReadAdvisoryMessage;

    private TextView textView_stepHeader;

    private ToggleButton switchCobroke, shareOnFacebook;

    private ImageView imageViewAgentConnect, imageViewSRXCircles, imageViewEditCirlces;

    private TextView textViewAgentConnect, textViewSRXCircles, textViewEditCircles, textViewQualityInfoForMoreLead;

    private RelativeLayout layoutEditCircles;

    private CheckBox checkBoxIsLocateSelected, checkBoxIsStPropertySelected, checkBoxIsCirclesSelected,
            checkBoxIsPostToSrxCircles, checkBoxIsAgentConnectdSelected, checkBoxIsHomeReportSelected,
            checkboxAcknowledge, checkBoxIsTmsSelected, checkBoxIsDisplayUnitNoPrivateCircles;

    private View.OnClickListener onClickListenerIsLocateSelected,
            onClickListenerIsPostToSrxCircles,
            onClickListenerSelectCircles, onClickListenerIsTmsSelected,
            onClickListenerIsDisplayUnitNoPrivateCircles;

    /**
     * IDs of views to leave alone on the next refresh. Both pages empty it before refreshing.
     */
    private final List<Integer> viewsDoNotRefresh;

    private CustomViewPager viewPager;
    private RelativeLayout relativeProgressBarLayout;
    private ListView listViewListingDetail;

    /**
     * Stays null until a save on the final page succeeds, then becomes true.
     */
    private Boolean isUpdated;


    /**
     * Builds the final summary page, which saves the listing as soon as it is shown.
     */
    private View initialPage8() {
        final ViewGroup view = (ViewGroup) View.inflate(
                SrxCirclesPostEditListingActivity.this,
                R.layout.srxcirclesposteditlisting_page9,
                null);
        listViewListingDetail = (ListView) view.findViewById(R.id.listView_listingDetail);
        // The page handler is stored as a tag under R.id.viewPager_pages so it can be looked up
        // from the page view.
        view.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            public void afterPageLoaded() {
                // Earlier pages are checked and drawn first, then the listing is saved with the
                // current post flag. After a successful save, isUpdated is set and the page is
                // redrawn.
                validateAllPreviousePages();
                refreshPage();
                saveListing(post, false, true, new SaveListingInterface() {
                    public void onSaveSuccessfully() {
                        isUpdated = true;
                        refreshPage();
                    }
                });
            }

            @Override
            public void refreshPage() {
                // A new adapter is built on every refresh, so the list always reflects the current
                // field values.
                listViewListingDetail.setAdapter(generateListingDetailAdapter());
                // The exclusion list is emptied before each refresh, so no exclusions carry over
                // from an earlier call.
                viewsDoNotRefresh.clear();
                refreshRestViewsExceptViewPager();
            }

            @Override
            public String validateData() {
                // This page has no input of its own, so it always passes validation.
                return null;
            }

            @Override
            public boolean showNextPageArrow() {
                // No next arrow is shown here.
                return false;
            }
        });
        return view;
    }

    /**
     * Builds the channel page in either the old or the new layout. The channel data is fetched the
     * first time the page is shown.
     */
    private View initialPage7() {
        final ViewGroup view;
        if (isNewVersionOrNot) {
            view = (ViewGroup) View.inflate(
                    SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page7_new,
                    null);
        } else {
            view = (ViewGroup) View.inflate(
                    SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page7,
                    null);
        }

        // The two layouts hold different views, so only the fields of the active variant get
        // assigned and the rest stay null. Every later use of these fields has to sit behind the
        // same isNewVersionOrNot check.
        if (isNewVersionOrNot) {
            textViewMyCredits = (TextView) view.findViewById(R.id.textView_myCredits);
            textViewEndDate = (TextView) view.findViewById(R.id.textView_endDate);
            checkboxAcknowledge = (CheckBox) view.findViewById(R.id.checkbox_acknowledge);
            textViewReadAdvisoryMessage = (TextView) view.findViewById(R.id.textView_acknowledge);
            switchCobroke = (ToggleButton) view.findViewById(R.id.toggleButton_changeCobroke);
            shareOnFacebook = (ToggleButton) view.findViewById(R.id.toggleButton_changeFacebook);
            imageViewAgentConnect = (ImageView) view.findViewById(R.id.imageView_listing_agentConnect);
            textViewAgentConnect = (TextView) view.findViewById(R.id.textView_listing_agentConnect);
            imageViewSRXCircles = (ImageView) view.findViewById(R.id.imageView_listing_srxCirlces);
            textViewSRXCircles = (TextView) view.findViewById(R.id.textView_listing_srxCirlces);
            imageViewEditCirlces = (ImageView) view.findViewById(R.id.imageView_listing_editCircles);
            textViewEditCircles = (TextView) view.findViewById(R.id.textView_listing_editCircles);
            layoutEditCircles = (RelativeLayout) view.findViewById(R.id.layout_editCircles);
        } else {
            textViewMyCredits = (TextView) view.findViewById(R.id.textView_myCredits);
            textViewEndDate = (TextView) view.findViewById(R.id.textView_endDate);
            checkBoxIsLocateSelected = (CheckBox) view.findViewById(R.id.checkBox_locate);
            textViewSrxListingsCompeting = (TextView) view.findViewById(R.id.textView_srxListingCompetingValue);
            textViewSrxListingsCompetingLabel = (TextView) view.findViewById(R.id.textView_srxListingCompetingLabel);
            checkBoxIsStPropertySelected = (CheckBox) view.findViewById(R.id.checkBox_stProperty);
            checkBoxIsCirclesSelected = (CheckBox) view.findViewById(R.id.checkBox_circles);
            textViewCobrokeAgents = (TextView) view.findViewById(R.id.textView_cobrokeAgentsValue);
            textViewTeamAgents = (TextView) view.findViewById(R.id.textView_teamAgentsValue);
            checkBoxIsPostToSrxCircles = (CheckBox) view.findViewById(R.id.checkBox_postToSrxCircles);
            checkBoxIsDisplayUnitNoPrivateCircles = (CheckBox) view.findViewById(R.id.checkBox_showUnitNumber);
            textViewSelectCircles = (TextView) view.findViewById(R.id.textView_selectPrivateCircles);
            checkBoxIsAgentConnectdSelected = (CheckBox) view.findViewById(R.id.checkBox_agentConnect);
            textViewInterestedAgentsAlerts = (TextView) view.findViewById(R.id.textView_interestedAgentsAlertsValue);
            textViewSearchesForProject = (TextView) view.findViewById(R.id.textView_searchesForProjectValue);
            textViewTotalSearchesMonth = (TextView) view.findViewById(R.id.textView_totalSearchesLastMonthValue);
            checkBoxIsHomeReportSelected = (CheckBox) view.findViewById(R.id.checkBox_homeReport);
            textViewReportsContained = (TextView) view.findViewById(R.id.textView_reportsContainedValue);
            textViewReportsDownloaded = (TextView) view.findViewById(R.id.textView_reportsDownloadedValue);
            textViewTotalHomeValue = (TextView) view.findViewById(R.id.textView_totalHomeValueValue);
            textViewFriendsExposed = (TextView) view.findViewById(R.id.textView_friendsExposedValue);
            textViewListingsPosted = (TextView) view.findViewById(R.id.textView_listingsPostedFacebookValue);
            checkBoxIsTmsSelected = (CheckBox) view.findViewById(R.id.checkBox_tms);
            textViewAgentsInTms = (TextView) view.findViewById(R.id.textView_agentsInTmsValue);
            textViewListingsOnTms = (TextView) view.findViewById(R.id.textView_listingsOnTmsValue);
            checkboxAcknowledge = (CheckBox) view.findViewById(R.id.checkbox_acknowledge);
            textViewReadAdvisoryMessage = (TextView) view.findViewById(R.id.textView_acknowledge);
        }

        if (isNewVersionOrNot) {
            switchCobroke.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // With cobroke off, the switch is dimmed to 0.4 alpha and the edit-circles row
                    // stops taking clicks. Turning cobroke on restores full alpha and
                    // clickability.
                    if (!button.isChecked()) {
                        setSwitchCobroke(0.4f);
                        layoutEditCircles.setClickable(false);

                    } else {
                        setSwitchCobroke(1f);
                        layoutEditCircles.setClickable(true);

                    }

                }
            });
        }

        view.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

            public void afterPageLoaded() {
                validateAllPreviousePages();
                refreshPage();
                // A null srxListingsCompeting means channel data has not been loaded yet. The
                // request is sent only while it is null. Once a response sets it, later visits to
                // this page only redraw from the cached fields.
                if (srxListingsCompeting == null) {
                    final Map<String, String> parameters = generateCommonListingParameters(false);
                    parameters.put("action", "loadChannelData");
                    // The unit-checkbox state is sent as the literal text "true" or "false".
                    parameters.put("enterUnitCheckBox", isUnique ? "true" : "false");
                    new SimpleRequestResponseTask(
                            SrxCirclesPostEditListingActivity.this,
                            PackageUtil
                                    .getBaseUrl(SrxCirclesPostEditListingActivity.this)
                                    + "/mobile/cobroke/postAlmsServices.cobroke",
                            parameters,
                            "data",
                            new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                public void handleResponse(final JSONObject responseData)
                                        throws Exception {
                                    // getString throws JSONException when a required key is
                                    // missing. That stops the handler before refreshPage, and the
                                    // fields assigned before that point keep their new values.
                                    final JSONObject data = responseData.getJSONObject("data");
                                    totalHomeValue = data.getString("totalValue");
                                    reportsContained = data
                                            .getString("rptHomeContained");
                                    reportsDownloaded = data
                                            .getString("rptHomeDownloaded");
                                    srxListingsCompeting = data
                                            .getString("srxCompetingListings");
                                    // Optional keys are only copied when present. Otherwise the
                                    // field keeps whatever it held before, which may still be
                                    // null.
                                    if (data.has("competingSTPropertyListingsNum")) {
                                        publicListingsCompeting = data.getString("competingSTPropertyListingsNum");
                                    }
                                    if (data.has("agentsPrivateCircle")) {
                                        teamAgents = data.getString("agentsPrivateCircle");
                                    }
                                    cobrokeAgents = data.getString("srxCircleNetwork");
                                    listingsPosted = data.getString("FBListings");
                                    agentsInTms = data.getString("agentsInNetwork");
                                    if (data.has("listingOnTMS")) {
                                        listingsOnTms = data.getString("listingOnTMS");
                                    }
                                    interestedAgentsAlerts = data.getString("interestedAgents");
                                    if (data.has("ACSearchForProject")) {
                                        searchesForProject = data.getString("ACSearchForProject");
                                    }
                                    totalSearchesMonth = data.getString("ACSearch");
                                    refreshPage();
                                }
                            }) {
                        // On a failed load the pager moves back one page, so the user is not left
                        // on a page with no channel data. On page 0 there is no earlier page, and
                        // the pager stays put.
                        @Override
                        protected void actionOnFailure() {
                            super.actionOnFailure();
                            // The position is checked before stepping back, so setCurrentItem
                            // never gets a negative index.
                            final int previousPosition = viewPager.getCurrentItem();
                            if (previousPosition > 0) {
                                // back to previous page
                                viewPager.setCurrentItem(previousPosition - 1, true);
                            }
                        }
                    }.setCloseWhenError(false).execute();
                }
            }

            public void refreshPage() {
                // Classification "3" has one extra step, so the header reads 8 steps instead of 7.
                if (SrxCirclesPostEditListingActivity.this.propertyClassification.equals("3")) {
                    textView_stepHeader.setText("Step 8 of 8");
                } else {
                    textView_stepHeader.setText("Step 7 of 7");
                }
                textViewTitle.setText("Update Listing");
                relativeProgressBarLayout.setVisibility(View.VISIBLE);
                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);

                // agentCredits must parse as a number, or parseDouble throws. The pattern groups
                // thousands and shows no decimals, so "12345" shows as "12,345" and "1234.6"
                // rounds to "1,235".
                if (!StringUtil.isNullOrEmpty(agentCredits)) {
                    textViewMyCredits
                            .setText(getString(R.string.srxCirclesPostEditListing_myCredits)
                                    + ": "
                                    + new DecimalFormat("###,###").format(Double
                                    .parseDouble(agentCredits)));
                }
                textViewEndDate.setText(getString(R.string.srxCirclesPostEditListing_listingExpiryDate)
                        + ": " + endDate);

                if (!isNewVersionOrNot) {
                    // Each listener is created and attached only once and cached in its field.
                    // refreshPage runs on every click and after every load, so this avoids
                    // building new listener objects each time.
                    if (onClickListenerIsLocateSelected == null) {
                        onClickListenerIsLocateSelected = new View.OnClickListener() {
                            public void onClick(final View view) {
                                // Locate and ST property are switched together. Both flags always
                                // take the checkbox state.
                                if (checkBoxIsLocateSelected.isChecked()) {
                                    isLocateSelected = true;
                                    isStPropertySelected = true;
                                } else {
                                    isLocateSelected = false;
                                    isStPropertySelected = false;
                                }
                                refreshPage();
                            }
                        };
                        checkBoxIsLocateSelected.setOnClickListener(onClickListenerIsLocateSelected);
                    }
                    // Drafts always show these two boxes checked. setChecked does not fire the
                    // OnClickListener, so isLocateSelected and isStPropertySelected keep their
                    // stored values here.
                    if (fromType.equals("draft")) {
                        checkBoxIsLocateSelected.setChecked(true);
                    } else {
                        checkBoxIsLocateSelected.setChecked(isLocateSelected);
                    }


                    // Falls back to the street name when the project name is null or empty. For
                    // example, project "" with street "Orchard Rd" labels the count with "Orchard
                    // Rd".
                    String projectNameOrStreetName = projectName;
                    if (StringUtil.isNullOrEmpty(projectNameOrStreetName)) {
                        projectNameOrStreetName = streetName;
                    }
                    // Sums both competing counts and skips any value that is not an integer. For
                    // example, "12" and "5" give 17, while "12" and null give 12.
                    int number = 0;
                    if (StringUtil.isInteger(srxListingsCompeting)) {
                        number += Integer.parseInt(srxListingsCompeting);
                    }
                    if (StringUtil.isInteger(publicListingsCompeting)) {
                        number += Integer.parseInt(publicListingsCompeting);
                    }
                    textViewSrxListingsCompeting.setText(number + "");
                    textViewSrxListingsCompetingLabel.setText(getString(R.string.srxCirclesPostEditListing_otherLocateListings)
                            + " " + projectNameOrStreetName);
                    if (fromType.equals("draft")) {
                        checkBoxIsStPropertySelected.setChecked(true);
                    } else {
                        checkBoxIsStPropertySelected.setChecked(isStPropertySelected);
                    }
                    checkBoxIsCirclesSelected.setChecked(isCirclesSelected);
                    // The checkboxes disabled on this page only display flags set elsewhere. The
                    // user cannot change them here.
                    checkBoxIsCirclesSelected.setEnabled(false);
                    textViewCobrokeAgents.setText(cobrokeAgents);
                    textViewTeamAgents.setText(teamAgents);
                    if (onClickListenerIsPostToSrxCircles == null) {
                        onClickListenerIsPostToSrxCircles = new View.OnClickListener() {
                            public void onClick(final View view) {
                                isPostToSrxCircles = checkBoxIsPostToSrxCircles.isChecked();
                                // Turning post-to-circles on or off also recomputes whether the
                                // unit number is shown in private circles.
                                isDisplayUnitNoPrivateCircles = generateIsDisplayUnitNoPrivateCircles();
                                refreshPage();
                            }
                        };
                        checkBoxIsPostToSrxCircles.setOnClickListener(onClickListenerIsPostToSrxCircles);
                    }
                    // The box still shows the stored state, but it is hidden and disabled.
                    checkBoxIsPostToSrxCircles.setChecked(isPostToSrxCircles);
                    checkBoxIsPostToSrxCircles.setEnabled(false);
                    checkBoxIsPostToSrxCircles.setVisibility(View.GONE);


                    if (onClickListenerIsDisplayUnitNoPrivateCircles == null) {
                        onClickListenerIsDisplayUnitNoPrivateCircles = new View.OnClickListener() {
                            public void onClick(final View view) {
                                isDisplayUnitNoPrivateCircles = checkBoxIsDisplayUnitNoPrivateCircles.isChecked();
                                refreshPage();
                            }
                        };
                        checkBoxIsDisplayUnitNoPrivateCircles.setOnClickListener(onClickListenerIsDisplayUnitNoPrivateCircles);
                    }
                    checkBoxIsDisplayUnitNoPrivateCircles.setChecked(isDisplayUnitNoPrivateCircles);

                    if (!isNewVersionOrNot) {

                        if (onClickListenerSelectCircles == null) {
                            onClickListenerSelectCircles = new View.OnClickListener() {
                                public void onClick(final View view) {
                                    final CirclesPickerDialog dialog = new CirclesPickerDialog(SrxCirclesPostEditListingActivity.this, circlePos, circlePosSelected, new CirclesPickerDialog.ActionsOnCircles() {
                                        public void onCircleSelected(final int position, final CirclePO circle, final boolean checked) {
                                            // The entry whose encrypted id is "0" acts as "select
                                            // all". Checking it replaces the whole selection with
                                            // that one entry, and unchecking it empties the
                                            // selection. Checking any other circle first drops the
                                            // "0" entry. So the selection never holds "0" together
                                            // with other circles.
                                            if (circle.getEncryptedId().equals("0")) {
                                                if (checked) {
                                                    // this time need to clear all selected
                                                    circlePosSelected.clear();
                                                    circlePosSelected.add(circle);
                                                } else {
                                                    circlePosSelected.clear();
                                                }
                                            } else {
                                                if (checked) {
                                                    // remove select all if any
                                                    for (final Iterator<CirclePO> iterator = circlePosSelected.listIterator(); iterator.hasNext(); ) {
                                                        if (iterator.next().getEncryptedId().equals("0")) {
                                                            iterator.remove();
                                                            break;
                                                        }
                                                    }
                                                    circlePosSelected.add(circle);
                                                } else {
                                                    // List.remove(Object) drops the first element equal
                                                    // to circle and leaves the list unchanged if none
                                                    // matches.
                                                    circlePosSelected.remove(circle);
                                                }
                                            }
                                            refreshPage();
                                        }

                                    });
                                    dialog.show();
                                }
                            };
                        }
                        // The circle picker opens only when there is at least one circle. With an
                        // empty list, the click listener is removed.
                        if (circlePos.size() != 0) {
                            textViewSelectCircles
                                    .setOnClickListener(onClickListenerSelectCircles);
                        } else {
                            textViewSelectCircles.setOnClickListener(null);
                        }
                    }

                    // With no circles the text says so. Otherwise it lists the selected circle
                    // names joined by ",  ", which is empty when nothing is selected.
                    if (circlePos.size() == 0) {
                        textViewSelectCircles
                                .setText(getString(R.string.srxCirclesPostEditListing_noPrivateCircles));
                    } else {
                        textViewSelectCircles.setText(StringUtil.listToString(
                                circlePosSelected, ",  ", "name"));
                    }
                    checkBoxIsAgentConnectdSelected.setChecked(isAgentConnectSelected);
                    checkBoxIsAgentConnectdSelected.setEnabled(false);
                    textViewInterestedAgentsAlerts.setText(interestedAgentsAlerts);
                    textViewSearchesForProject.setText(searchesForProject);
                    textViewTotalSearchesMonth.setText(totalSearchesMonth);
                    checkBoxIsHomeReportSelected.setChecked(isHomeReportSelected);
                    checkBoxIsHomeReportSelected.setEnabled(false);
                    textViewReportsContained.setText(reportsContained);
                    textViewReportsDownloaded.setText(reportsDownloaded);
                    textViewTotalHomeValue.setText(totalHomeValue);
                    textViewListingsPosted.setText(listingsPosted);
                    if (onClickListenerIsTmsSelected == null) {
                        onClickListenerIsTmsSelected = new View.OnClickListener() {
                            public void onClick(final View view) {
                                // This only stores the flag. Unlike the other listeners, it does
                                // not redraw the page.
                                isTmsSelected = checkBoxIsTmsSelected.isChecked();
                            }
                        };
                        checkBoxIsTmsSelected.setOnClickListener(onClickListenerIsTmsSelected);
                    }
                    checkBoxIsTmsSelected.setChecked(isTmsSelected);
                    textViewAgentsInTms.setText(agentsInTms);
                    textViewListingsOnTms.setText(listingsOnTms);
                } else {
                    String projectNameOrStreetName = projectName;
                    if (StringUtil.isNullOrEmpty(projectNameOrStreetName)) {
                        projectNameOrStreetName = streetName;
                    }
                    int number = 0;
                    if (StringUtil.isInteger(srxListingsCompeting)) {
                        number += Integer.parseInt(srxListingsCompeting);
                    }
                    if (StringUtil.isInteger(publicListingsCompeting)) {
                        number += Integer.parseInt(publicListingsCompeting);
                    }
                    if (!isNewVersionOrNot) {

                        if (onClickListenerSelectCircles == null) {
                            onClickListenerSelectCircles = new View.OnClickListener() {
                                public void onClick(final View view) {
                                    final CirclesPickerDialog dialog = new CirclesPickerDialog(SrxCirclesPostEditListingActivity.this, circlePos, circlePosSelected, new CirclesPickerDialog.ActionsOnCircles() {
                                        public void onCircleSelected(final int position, final CirclePO circle, final boolean checked) {
                                            if (circle.getEncryptedId().equals("0")) {
                                                if (checked) {
                                                    // this time need to clear all selected
                                                    circlePosSelected.clear();
                                                    circlePosSelected.add(circle);
                                                } else {
                                                    circlePosSelected.clear();
                                                }
                                            } else {
                                                if (checked) {
                                                    // remove select all if any
                                                    for (final Iterator<CirclePO> iterator = circlePosSelected.listIterator(); iterator.hasNext(); ) {
                                                        if (iterator.next().getEncryptedId().equals("0")) {
                                                            iterator.remove();
                                                            break;
                                                        }
                                                    }
                                                    circlePosSelected.add(circle);
                                                } else {
                                                    circlePosSelected.remove(circle);
                                                }
                                            }
                                            refreshPage();
                                        }

                                    });
                                    dialog.show();
                                }
                            };
                        }
                    }
                }
                // The exclusion list is emptied before each refresh, so no exclusions carry over
                // from an earlier call.
                viewsDoNotRefresh.clear();
                refreshRestViewsExceptViewPager();
            }

            @Override
            public String validateData() {
                return null;
            }

            @Override
            public boolean showNextPageArrow() {
                return false;
            }
        });

        textViewReadAdvisoryMessage.setText("I acknowledge that I have consent from the client to advertise this property");
        textViewReadAdvisoryMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                showAcknowledgeDialog();
                // Tapping the acknowledgement text shows the dialog and ticks the box in the same
                // step. The checkbox can still be toggled directly.
                checkboxAcknowledge.setChecked(true);

            }
        });
        return view;
    }
}
