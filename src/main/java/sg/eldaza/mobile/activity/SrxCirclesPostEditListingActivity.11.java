package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ImageItem;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

    private CustomViewPager viewPager;

    private final List<Integer> viewsDoNotRefresh = new ArrayList<Integer>();

    private RelativeLayout relativeProgressBarLayout;

    private TextView textViewTitle;
    private TextView textView_stepHeader;

    private TextView textViewQualityInfoForMoreLead;


    private TextView textViewCEAGuideLine;

    private ImageView imageViewAgentConnect;
    private TextView textViewAgentConnect;

    private String listingHeader;

    private String listingDescriptionConsumers;

    private EditText editTextListingHeader;
    private EditText editTextListingDescriptionConsumers;


    private TextView textViewListingDescriptionConsumersLimit;

    private CheckBox checkBoxAddSpecialMessageToAgent;
    private EditText editTextListingDescriptionAgent;

    private TextView textViewListingDescriptionAgentLimit;

    private CheckBox chkOtherOptions;

    private TextView textViewEditCircles;

    private TextWatcher textWatcherListingDescriptionAgent;

    private ImageView imageViewEditCirlces;

    private TextWatcher textWatcherListingDescriptionConsumers;

    private TextWatcher textWatcherListingHeader;

    private final List<Feature> featuresSelected = new ArrayList<Feature>();

    private String propertyClassification;

    private View.OnClickListener onClickListenerAddSpecialMessageToAgent;

    Dialog dialogPopUp;
    boolean isFlag;

    private boolean isAddSpecialMessageToAgent;
    private String listingDescriptionAgent;

    private TextView textViewSRXCircles;
    private ImageView imageViewSRXCircles;


    private boolean isTeamABC;

    private boolean isAnalyzerCirles; //Srx analyzer circles

    private boolean isTeamXG;

    private boolean isTeamDEF;


    private final List<ImageItem> imageItems = new ArrayList<ImageItem>();


    private interface PageDataViewHandler {
        void afterPageLoaded();

        void refreshPage();

        boolean showNextPageArrow();

        String validateData();
    }

    private boolean checkMoreThanOneSelected() {
        int count = 0;
        for (int i = 0; i < imageItems.size(); i++) {
            if (imageItems.get(i).selectedToEdit) {
                count++;
            }

            if (count >= 2) {
                return true;
            }
        }

        return false;
    }


        private View initialPage4() {
        ViewGroup view = (ViewGroup) View.inflate(this, R.layout.srxcirclesposteditlisting_page5, null);

        editTextListingHeader = (EditText) view.findViewById(R.id.editText_listingHeader);

        editTextListingDescriptionConsumers = (EditText) view.findViewById(R.id.editText_listingDescriptionConsumers);

        textViewListingDescriptionConsumersLimit = (TextView) view.findViewById(R.id.textView_listingDescriptionConsumersLimit);

        checkBoxAddSpecialMessageToAgent = (CheckBox) view.findViewById(R.id.checkBox_addSpecialMessageToAgent);

        editTextListingDescriptionAgent = (EditText) view.findViewById(R.id.editText_listingDescriptionAgent);

        textViewListingDescriptionAgentLimit = (TextView) view.findViewById(R.id.textView_listingDescriptionAgentLimit);

        textViewCEAGuideLine = (TextView) view.findViewById(R.id.textView_CEAAcknowledge);

        // Save reference to the handler
        view.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public void afterPageLoaded() {

                validateAllPreviousePages();

                if (propertyClassification.equals("3")) {
                    textView_stepHeader.setText("Step 4 of 8");
                } else {
                    textView_stepHeader.setText("Step 4 of 7");
                }

                textViewTitle.setText("Update Listing");

                relativeProgressBarLayout.setVisibility(View.VISIBLE);

                textViewQualityInfoForMoreLead.setVisibility(View.VISIBLE);

                refreshPage();
            }

            @Override
            public void refreshPage() {

                editTextListingHeader.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        String before = editTextListingHeader.getText().toString();

                        try {


                            String afterRemoveEmoji = removeEmoji(before);

                            if (!StringUtil.isNullOrEmpty(afterRemoveEmoji)) {
                                listingHeader = afterRemoveEmoji;
                            }

                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_listingHeader);

                            refreshPage();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }

                });


                textViewCEAGuideLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ceaGuideLines();
                    }
                });


                if (textWatcherListingHeader == null) {
                    textWatcherListingHeader = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {

                            String newString = s.toString();
                            if (newString.length() > 70 && (StringUtil.isNullOrEmpty(listingHeader) || (listingHeader.length() < newString.length()))) {
                                UIUtil.showToast(SrxCirclesPostEditListingActivity.this, getString(R.string.srxCirclesPostEditListing_listingHeaderExceedsMaxChars));
                            }

                            listingHeader = newString;

                            viewsDoNotRefresh.add(R.id.editText_listingHeader);

                            refreshPage();
                        }
                    };
                }
                if (textWatcherListingDescriptionConsumers == null) {
                    textWatcherListingDescriptionConsumers = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            // Check the description for CEA keywords

                            listingDescriptionConsumers = editTextListingDescriptionConsumers.getText().toString();

                            try {
                                listingDescriptionConsumers = removeEmoji(listingDescriptionConsumers);

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            ArrayList<String> cea_keywords = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.cea_keywords)));

                            if (!StringUtil.isNullOrEmpty(listingDescriptionConsumers)) {

                                String listingtext = listingDescriptionConsumers.toLowerCase();

                                for (String key : cea_keywords) {

                                    if (listingtext.contains(key)) {

                                        textViewCEAGuideLine.setVisibility(View.VISIBLE);
                                        break;

                                    } else {

                                        textViewCEAGuideLine.setVisibility(View.GONE);

                                    }

                                }

                            }

                            viewsDoNotRefresh.clear();

                            viewsDoNotRefresh.add(R.id.editText_listingDescriptionConsumers);

                            refreshPage();
                        }
                    };
                }

                if (!viewsDoNotRefresh.contains(R.id.editText_listingDescriptionConsumers)) {
                    editTextListingDescriptionConsumers.removeTextChangedListener(textWatcherListingDescriptionConsumers);
                    editTextListingDescriptionConsumers.setText(listingDescriptionConsumers);
                    editTextListingDescriptionConsumers.addTextChangedListener(textWatcherListingDescriptionConsumers);

                    ArrayList<String> cea_keywords = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.cea_keywords)));

                    if (!StringUtil.isNullOrEmpty(listingDescriptionConsumers)) {

                        String listingtext = listingDescriptionConsumers.toLowerCase();

                        for (String key : cea_keywords) {

                            if (listingtext.contains(key)) {

                                textViewCEAGuideLine.setVisibility(View.VISIBLE);

                                break;


                            } else {
                                textViewCEAGuideLine.setVisibility(View.GONE);
                            }

                        }

                    }
                }

                int remainingCharactersConsumer = 4000;


                if (listingDescriptionConsumers != null) {
                    remainingCharactersConsumer = 4000 - listingDescriptionConsumers.length();
                    if (remainingCharactersConsumer < 0) {
                        remainingCharactersConsumer = 0;

                    }

                }

                textViewListingDescriptionConsumersLimit.setText("(" + remainingCharactersConsumer + getString(R.string.srxCirclesPostEditListing_charactersLeft) + ")");


                if (onClickListenerAddSpecialMessageToAgent == null) {
                    onClickListenerAddSpecialMessageToAgent = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isAddSpecialMessageToAgent = checkBoxAddSpecialMessageToAgent.isChecked();
                            if (!isAddSpecialMessageToAgent) {
                                listingDescriptionAgent = "undefined";
                            }

                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_listingDescriptionAgent);

                            refreshPage();
                        }
                    };
                    checkBoxAddSpecialMessageToAgent.setOnClickListener(onClickListenerAddSpecialMessageToAgent);
                }

                checkBoxAddSpecialMessageToAgent.setChecked(isAddSpecialMessageToAgent);

                if (textWatcherListingDescriptionAgent == null) {
                    textWatcherListingDescriptionAgent = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {

                            listingDescriptionAgent = editTextListingDescriptionAgent.getText().toString();

                            try {
                                listingDescriptionAgent = removeEmoji(listingDescriptionAgent);

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            viewsDoNotRefresh.clear();
                            viewsDoNotRefresh.add(R.id.editText_listingDescriptionAgent);

                            refreshPage();
                        }
                    };
                }
                editTextListingDescriptionAgent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }
                });

                editTextListingDescriptionAgent.setVisibility(isAddSpecialMessageToAgent ? View.VISIBLE : View.GONE);

                if (!viewsDoNotRefresh.contains(R.id.editText_listingDescriptionAgent)) {
                    editTextListingDescriptionAgent.removeTextChangedListener(textWatcherListingDescriptionAgent);
                    if (!StringUtil.isNullOrEmpty(listingDescriptionAgent)) {
                        editTextListingDescriptionAgent.setText(listingDescriptionAgent);
                    }
                    editTextListingDescriptionAgent.addTextChangedListener(textWatcherListingDescriptionAgent);
                }

                if (!viewsDoNotRefresh.contains(R.id.editText_listingHeader)) {
                    editTextListingHeader.removeTextChangedListener(textWatcherListingHeader);
                    if (!StringUtil.isNullOrEmpty(listingHeader)) {
                        editTextListingHeader.setText(listingHeader);
                    }
                    editTextListingHeader.addTextChangedListener(textWatcherListingHeader);
                }


                int remainingCharactersAgent = 4000;
                if (listingDescriptionAgent != null) {
                    remainingCharactersAgent = 4000 - listingDescriptionAgent.length();
                    if (remainingCharactersAgent < 0) {
                        remainingCharactersAgent = 0;
                    }
                }

                textViewListingDescriptionAgentLimit.setText("(" + remainingCharactersAgent + getString(R.string.srxCirclesPostEditListing_charactersLeft) + ")");
                textViewListingDescriptionAgentLimit.setVisibility(isAddSpecialMessageToAgent ? View.VISIBLE : View.GONE);

                viewsDoNotRefresh.clear();
                refreshRestViewsExceptViewPager();

            }

            @Override
            public String validateData() {

                if (listingDescriptionConsumers != null && listingDescriptionConsumers.length() > 4000) {
                    return getString(R.string.srxCirclesPostEditListing_listingDescriptionConsumersExceed);
                }

                if (listingDescriptionAgent != null && listingDescriptionAgent.length() > 4000) {
                    return getString(R.string.srxCirclesPostEditListing_listingDescriptionAgentExceed);


                }

                if (listingHeader != null && listingHeader.length() > 70) {
                    return getString(R.string.srxCirclesPostEditListing_listingHeaderAgentExceed);
                }


                return null;
            }

            @Override
            public boolean showNextPageArrow() {
                return StringUtil.isNullOrEmpty(validateData());
            }


            public String removeEmoji(String source) throws UnsupportedEncodingException {
                String result = source;

                if (!StringUtil.isNullOrEmpty(source)) {
                    String patternemoji = "";
                    byte[] utf8Bytes = source.getBytes("UTF-8");
                    String utf8String = new String(utf8Bytes, "UTF-8");
                    Pattern pattern = Pattern.compile(patternemoji);
                    Matcher matcher = pattern.matcher(utf8String);

                    List<String> namesList = new ArrayList<String>();

                    while (matcher.find()) {
                        namesList.add(matcher.group());
                        result = source.replace(matcher.group(), "");
                    }

                }

                return result;
            }


        });

        return view;
    }


    public void setSwitchCobroke(float alpha) {
        this.imageViewAgentConnect.setAlpha(alpha);
        this.textViewAgentConnect.setAlpha(alpha);
        this.imageViewSRXCircles.setAlpha(alpha);
        this.textViewSRXCircles.setAlpha(alpha);
        this.imageViewEditCirlces.setAlpha(alpha);
        this.textViewEditCircles.setAlpha(alpha);
    }

    public void setPrivateCirclesStatus(boolean isAnalyzeCircles, boolean isABCCircles,
            boolean isXGAnalyzeCircles, boolean isDEFAnalyzeCircles) {

        this.isAnalyzerCirles = isAnalyzeCircles;
        this.isTeamABC = isABCCircles;
        this.isTeamXG = isXGAnalyzeCircles;
        this.isTeamDEF = isDEFAnalyzeCircles;


    }

    private void checkAndshowPopups(int currentpostition) {

        if (currentpostition == 3) {

            if (postListingPopupPage4()) {
                viewPager.setCurrentItem(3, false);


            } else {
                if (!propertyClassification.equals("3")) {
                    viewPager.setCurrentItem(5, true);
                } else {
                    viewPager.setCurrentItem((currentpostition + 1), true);
                }
            }
        }

        if (currentpostition == 5) {
            if (postListingPopupPage5()) {
                viewPager.setCurrentItem(5, false);
            } else {
                viewPager.setCurrentItem(6, true);
            }
        }


        if (currentpostition == 6) {
            if (postListingPopupPage6()) {
                viewPager.setCurrentItem(6, false);
            } else {
                viewPager.setCurrentItem(7, true);
            }
        }

    }

    private boolean postListingPopupPage4() {
        String headerText = editTextListingHeader.getText().toString().trim();
        String discriptionText = editTextListingDescriptionConsumers.getText().toString().trim();

        if (!StringUtil.isNullOrEmpty(headerText) && !StringUtil.isNullOrEmpty(discriptionText)) {
            isFlag = false;
        } else {
            isFlag = true;
            dialogPopUp = UIUtil.getAlertDialogBuilder(this)
                    .setMessage(R.string.srxCirclesPostEditListing_missingHeaderAndDescription)

                    .setPositiveButton(R.string.srxCirclesPostEditListing_yesPlease, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            viewPager.setCurrentItem(3, false);
                            dialogPopUp.dismiss();

                        }
                    })
                    .setNegativeButton(R.string.srxCirclesPostEditListing_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialogPopUp.dismiss();
                            viewPager.setCurrentItem(5, false);

                        }
                    }).create();
            dialogPopUp.show();
        }


        return isFlag;
    }

    private boolean postListingPopupPage5() {
        if (!chkOtherOptions.isChecked()) {
            if (featuresSelected.size() < 2) {
                isFlag = true;
                dialogPopUp = UIUtil.getAlertDialogBuilder(this)
                        .setMessage(R.string.srxCirclesPostEidtListing_facilitiesFitting)

                        .setPositiveButton(R.string.srxCirclesPostEditListing_yesPlease, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                viewPager.setCurrentItem(5, false);
                                dialogPopUp.dismiss();

                            }
                        })
                        .setNegativeButton(R.string.srxCirclesPostEditListing_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialogPopUp.dismiss();
                                viewPager.setCurrentItem(6, false);

                            }
                        }).create();
                dialogPopUp.show();
            } else {
                isFlag = false;
            }
        } else {
            isFlag = false;
        }


        return isFlag;
    }


}
