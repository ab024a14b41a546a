package sg.eldaza.mobile.activity;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.List;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

    private RelativeLayout relativeProgressBarLayout;
    private ProgressBar progressBar;
    private TextView textViewQuality;
    private TextView textViewQualityInfoForMoreLead;
    private CheckBox chkOtherOptions;
    private TextView textViewOtherOptions;
    private TextView textViewTitle;
    private TextView textView_stepHeader;

    private enum FeatureViewType {
        TITLE,
        OPTION,

    }

    private interface PageDataViewHandler {
        String validateData();

        void afterPageLoaded();

        void refreshPage();

        boolean showNextPageArrow();
    }

    private class Feature {

        public Feature(FeatureViewType featureViewType, FeatureSection featureSection, String value, String label) {
            this.featureViewType = featureViewType;
            this.featureSection = featureSection;
            this.value = value;
            this.label = label;
        }

        private FeatureViewType featureViewType;
        private FeatureSection featureSection;
        private String value;
        private String label;
    }


    private String propertyClassification;
    private final List<Feature> features;
    private final List<Feature> featuresSelected;
    private GridView gridViewFeatures;
    private BaseAdapter adapterGridView;
    private boolean otherOptions;
    private final List<Integer> viewsDoNotRefresh;

    private View initialPage5() {
        ViewGroup viewGroup = (ViewGroup) View.inflate(this, R.layout.srxcirclesposteditlisting_page4, null);

        this.gridViewFeatures = (GridView) viewGroup.findViewById(R.id.gridView_features);
        this.chkOtherOptions = (CheckBox) viewGroup.findViewById(R.id.chkNoOptions);
        this.textViewOtherOptions = (TextView) viewGroup.findViewById(R.id.textViewOptionAbove);

        // The page handler is stored under the viewPager_pages tag key, so whoever reads that tag
        // can reach this page's callbacks.
        viewGroup.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public String validateData() {
                // This page never returns a validation message.
                return null;
            }

            @Override
            public void afterPageLoaded() {
                // Earlier pages are validated before this page's header, list and checkbox are set
                // up.
                validateAllPreviousePages();
                // propertyClassification must be set before this page loads, or equals throws. "3"
                // picks the commercial feature list, the 6-of-8 step header, and hides the
                // other-options box.
                if (propertyClassification.equals("3")) {
                    textView_stepHeader.setText("Step 6 of 8");
                } else {
                    textView_stepHeader.setText("Step 5 of 7");
                }
                textViewTitle.setText("Update Listing");
                relativeProgressBarLayout.setVisibility(View.VISIBLE);
                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);

                // The list is built only when it is empty. Rebuilding it would create new Feature
                // objects and drop every match in featuresSelected.
                if (features.size() <= 0) {
                    if (propertyClassification.equals("3")) {
                        features.clear();
                        features.addAll(generateFeaturesForCommercial());
                    } else {
                        features.clear();
                        features.addAll(generateFeatures());
                    }
                }
                if (propertyClassification.equals("3")) {
                    chkOtherOptions.setVisibility(View.GONE);
                    textViewOtherOptions.setVisibility(View.GONE);
                } else {
                    chkOtherOptions.setVisibility(View.VISIBLE);
                    textViewOtherOptions.setVisibility(View.VISIBLE);
                }
                refreshPage();
            }

            @Override
            public void refreshPage() {
                // The adapter is created and attached once. Later refreshes only notify it of
                // changes.
                if (adapterGridView == null) {
                    adapterGridView = new BaseAdapter() {
                        @Override
                        public int getCount() {
                            // getItem returns null and getItemId returns 0 for every row, so read
                            // row data from features directly.
                            return features == null ? 0 : features.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return null;
                        }

                        @Override
                        public long getItemId(int position) {
                            return 0;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                convertView = View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page4_row, null);
                            }

                            final Feature feature = features.get(position);
                            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                            // Title rows hide their checkbox, so headings can never be selected.
                            checkBox.setVisibility(feature.featureViewType == FeatureViewType.TITLE ? View.GONE : View.VISIBLE);
                            // Feature does not override equals, so contains and remove match by
                            // identity. A selection only survives while the same Feature objects
                            // stay in features.
                            checkBox.setChecked(featuresSelected.contains(feature));
                            // Rows are recycled, so every field is set again on each bind. The
                            // listener is OnClickListener rather than a checked-change listener,
                            // so the setChecked above does not count as a user selection.
                            checkBox.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // By the time onClick runs, the box has already toggled, so
                                    // isChecked is the new state. The contains check keeps
                                    // duplicates out of featuresSelected.
                                    if (checkBox.isChecked()) {
                                        if (!featuresSelected.contains(feature)) {
                                            featuresSelected.add(feature);
                                        }
                                    } else {
                                        featuresSelected.remove(feature);
                                    }

                                    // Tint the quality bar: green when complete, orange from 50, red below
                                    int itemQuality = generateListingQuality();
                                    progressBar.setProgress(itemQuality);
                                    if (itemQuality >= 100) {
                                        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                                    } else if (itemQuality <= 99 && itemQuality >= 50) {
                                        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                                    } else {
                                        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                                    }

                                    textViewQuality.setText(itemQuality + "%");
                                }
                            });

                            final TextView textView = (TextView) convertView.findViewById(R.id.textView);
                            textView.setText(feature.label);
                            textView.setTypeface(null, feature.featureViewType == FeatureViewType.OPTION ? Typeface.NORMAL : Typeface.BOLD);
                            // Rows turn grey while the other-options box is checked. That is why
                            // the checked-change listener below calls notifyDataSetChanged.
                            if (chkOtherOptions.isChecked()) {
                                textView.setTextColor(getResources().getColor(R.color.gray_info_detail));
                            } else {
                                textView.setTextColor(getResources().getColor(R.color.black));
                            }
                            return convertView;
                        }
                    };

                    gridViewFeatures.setAdapter(adapterGridView);
                }
                adapterGridView.notifyDataSetChanged();

                if (chkOtherOptions.getVisibility() == View.VISIBLE) {
                    // The box is restored from otherOptions before its listener is replaced. The
                    // listener keeps otherOptions in step with the box. On commercial pages the
                    // box is hidden, so no listener is attached.
                    chkOtherOptions.setChecked(otherOptions);
                    chkOtherOptions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            otherOptions = isChecked;
                            // Checking clears every selection and disables the grid. Unchecking
                            // re-enables the grid but does not bring back the cleared selections.
                            if (isChecked) {
                                gridViewFeatures.setEnabled(false);
                                featuresSelected.clear();
                                adapterGridView.notifyDataSetChanged();
                                int itemQuality = generateListingQuality();
                                progressBar.setProgress(itemQuality);
                                textViewQuality.setText(itemQuality + "%");
                                if (itemQuality >= 100) {
                                    progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                                } else if (itemQuality <= 99 && itemQuality >= 50) {
                                    progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                                } else {
                                    progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                                }
                            } else {
                                gridViewFeatures.setEnabled(true);
                                adapterGridView.notifyDataSetChanged();
                                int itemQuality = generateListingQuality();
                                progressBar.setProgress(itemQuality);
                                textViewQuality.setText(itemQuality + "%");
                                if (itemQuality >= 100) {
                                    progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                                } else if (itemQuality <= 99 && itemQuality >= 50) {
                                    progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                                } else {
                                    progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                                }
                            }
                        }
                    });
                }

                // Emptied right before refreshRestViewsExceptViewPager runs.
                viewsDoNotRefresh.clear();
                refreshRestViewsExceptViewPager();
            }

            @Override
            public boolean showNextPageArrow() {
                // The arrow shows whenever validateData gives no message, which here is every
                // time.
                return StringUtil.isNullOrEmpty(this.validateData());
            }
        });

        return viewGroup;
    }

}
