package sg.eldaza.mobile.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import sg.eldaza.mobile.common.MortgageRateCalculator;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.domain.BankPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.RatePo;
import sg.eldaza.mobile.domain.YearlyRatePO;
import sg.eldaza.mobile.image.ImageLoader;

public class Mortgage_Find_Mortgage_Activity extends BaseActivity {
	private SubmitApplicationForm ApplicationForm;
    List<BankerPO> bankersPO;
    private ImageView imageViewSelectBanker;
    public int bankerPosition;
    private TextView textViewSubHeader, textViewRateType, textViewLockInPeriod, textViewBankerId, textViewBankerName;
    private MortgageRatePo selectedMortgageRate;
    private CustomViewPager viewPagerPages;
    private LoadMoreListView listViewBankers;
    /**
     * Holds 1000 until the first banker is selected. Once it changes, a tap first resets the
     * indicator on the tapped row.
     */
    int prevPosition = 1000;
    
    @Override
    int getRootLayout() {
        return R.layout.activity_mortgage__find__mortgage;
    }

    /**
     * Orders yearly rates with an empty year first, then years ascending, and year 0 after every
     * non-zero year. For example "", "3", "1", "0" sort as "", "1", "3", "0". A non-empty year
     * that is not an integer makes parseInt throw NumberFormatException.
     */
    public class YearComparator implements Comparator<YearlyRatePO> {

        @Override
        public int compare(YearlyRatePO p1, YearlyRatePO p2) {
            if (StringUtil.isNullOrEmpty(p1.year)) {
                if (StringUtil.isNullOrEmpty(p2.year)) {
                    return 0;
                } else {
                    return -1;
                }
            }
            if (StringUtil.isNullOrEmpty(p2.year)) {
                return 1;
            }

            Integer numY1 = Integer.parseInt(p1.year);
            Integer numY2 = Integer.parseInt(p2.year);

            // A year of 0 is checked before the numeric compare so that it goes to the end instead
            // of the front.
            if (numY1 == 0) {
                return 1;
            }
            if (numY2 == 0) {
                return -1;
            }

            return numY1.compareTo(numY2);
        }
    }

    @SuppressWarnings("unused")
	private class PropertyType {
        private String name;
        private String propertySubType;
    }

    @SuppressWarnings("unused")
	private class AddressResult {
        private String address;
        private String postalCode;
        private String buildingNum;
        private String buildingKey;
        private String propertyType;
        private String propertySubType;
        private Boolean possiblyNoUnit;
    }

    private static class RateViewHolder {
        public ImageView imageViewBankLogo;
        public TextView textViewRateType;
        public TextView textViewLockInPeriod;

        public TextView textViewRate;
        private TextView textViewRateDescription;
        public TextView textViewApplicationTitle;
        private TextView textViewPropertyType;
        private TextView textViewBuiltType;
    }

    @SuppressWarnings("unused")
	private class JsonTemplateApplicationForm {
        public String requestorUserId;

        public String name;
        public String contact;
        public String email;

        public String amount;
        public String size;
        public String landSize;

        public String bankerId;


        public String applicationType;
        public String cdResearchSubtype;
        public String bankPackageId;
        public String packageVersion;
        public String packageBuilt;
        public String packagePropertyType;

        public String postalCode;

        public String unitNo;
        public String unitFloor;

        private String model;

        private String purchasePrice;
    }

    @SuppressWarnings("unused")
	private class SubmitApplicationForm {
        public String requestorUserId;

        /**
         * The form starts with a 30-year tenure and an amount of "0" until other values are
         * written into it.
         */
        public String tenureYear = "30";
        public String name;
        public String contact;
        public String email;

        public String cdResearchSubtype;
        public String applicationType;
        public String bankerId;
        public String bankPackageId;
        public String amount = "0";
        public String size;
        public String landType;
        public String landTypeString;
        public String buildingNum;
        public String crunchStreetId;
        public String postalCode;
        public String unitNo;
        public String unitFloor;
        public String builtArea;
        public String pesSize;
        public boolean includePes = false;
        public String tenure;
        public String lastConstructed;
        public String purchasePrice;
    }

    private class SearchCriteriaPO {
        public String rateType;
        public String bankId;
        public String propertyType;
        public String built;
    }



    /**
     * Lists mortgage packages. Each row view caches its child views in a RateViewHolder stored as
     * the view tag, so findViewById runs only when a row is first inflated.
     */
    private class SearchRateAdapter extends BaseAdapter {

        private Context applicationContext;
        private List<MortgageRatePo> mortgageRatePoList;
        private ImageLoader imageLoader;

        public SearchRateAdapter(Context applicationContext, List<MortgageRatePo> mortgageRatePoList) {
            this.mortgageRatePoList = mortgageRatePoList;
            this.applicationContext = applicationContext;
            imageLoader = new ImageLoader(this.applicationContext);
        }

        @Override
        public int getCount() {
            return mortgageRatePoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mortgageRatePoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RateViewHolder holder;

            View view = convertView;
            if (view == null) {

                holder = new RateViewHolder();
                view = View.inflate(Mortgage_Find_Mortgage_Activity.this, R.layout.mortgage_find_rate_row, null);

                holder.textViewApplicationTitle = (TextView) view.findViewById(R.id.textViewSubHeader);
                holder.imageViewBankLogo = (ImageView) view.findViewById(R.id.imageViewBankLogo);
                holder.textViewRateType = (TextView) view.findViewById(R.id.textViewRateType);
                holder.textViewLockInPeriod = (TextView) view.findViewById(R.id.textViewLockInPeriod);
                holder.textViewRate = (TextView) view.findViewById(R.id.textViewRate);
                holder.textViewRateDescription = (TextView) view.findViewById(R.id.textViewRateDesp);
                holder.textViewPropertyType = (TextView) view.findViewById(R.id.textViewPropertyType);
                holder.textViewBuiltType = (TextView) view.findViewById(R.id.textViewBuiltType);

                view.setTag(holder);
            } else {
                holder = (RateViewHolder) view.getTag();
            }

            final MortgageRatePo po = mortgageRatePoList.get(position);
            BankPO bankPO = po.bankPO;

            // Clears the logo before any load, so a recycled row does not keep showing the
            // previous bank's logo while the new one loads or when there is no logo URL.
            holder.imageViewBankLogo.setImageResource(R.drawable.transparent);
            if (bankPO != null) {
                if (!StringUtil.isNullOrEmpty(bankPO.logoUrl)) {
                    // Absolute http(s) URLs are used as given. Any other value is treated as a
                    // path under the package base URL. Spaces become %20 in both cases.
                    if (URLUtil.isHttpUrl(bankPO.logoUrl) || URLUtil.isHttpsUrl(bankPO.logoUrl)) {
                        imageLoader.DisplayImage(bankPO.logoUrl.replace(" ", "%20"), holder.imageViewBankLogo);
                    } else {
                        imageLoader.DisplayImage(PackageUtil.getBaseUrl(applicationContext) + bankPO.logoUrl.replace(" ", "%20"), holder.imageViewBankLogo);
                    }
                }
            } else {
                holder.imageViewBankLogo.setImageResource(R.drawable.transparent);
            }

            if (!StringUtil.isNullOrEmpty(po.rateType)) {
                if ("1".equalsIgnoreCase(po.rateType)) {
                    holder.textViewRateType.setText("Fixed");
                } else if ("2".equalsIgnoreCase(po.rateType)) {
                    holder.textViewRateType.setText("Floating");
                } else {
                    holder.textViewRateType.setText("-");
                }
            } else {
                holder.textViewRateType.setText("-");
            }

            if (!StringUtil.isNullOrEmpty(po.lockInPeriod)) {
                // "1" reads "1 Yr" and "3" reads "3 Yrs". A non-numeric lock-in value throws
                // NumberFormatException here.
                if (Integer.parseInt(po.lockInPeriod) > 1) {
                    holder.textViewLockInPeriod.setText(po.lockInPeriod + " Yrs");
                } else {
                    holder.textViewLockInPeriod.setText(po.lockInPeriod + " Yr");
                }
            } else {
                holder.textViewLockInPeriod.setText("-");
            }

            if (!StringUtil.isNullOrEmpty(po.packageName)) {
                holder.textViewApplicationTitle.setText(po.packageName);
            } else {
                holder.textViewApplicationTitle.setText("");
            }

            // Only the first property type code is shown: 1 is HDB, 2 is Private, 3 is Commercial,
            // and any other code shows blank.
            if (po.propertyTypesAsList != null && po.propertyTypesAsList.size() > 0) {
                String propertyType = po.propertyTypesAsList.get(0);
                if (!StringUtil.isNullOrEmpty(propertyType)) {
                    if ("1".equalsIgnoreCase(propertyType)) {
                        holder.textViewPropertyType.setText("HDB");
                    } else if ("2".equalsIgnoreCase(propertyType)) {
                        holder.textViewPropertyType.setText("Private");
                    } else if ("3".equalsIgnoreCase(propertyType)) {
                        holder.textViewPropertyType.setText(
                                "Commercial");
                    } else {
                        holder.textViewPropertyType.setText(
                                "");
                    }
                } else {
                    holder.textViewPropertyType.setText("");
                }
            }

            // Only the first built type code is shown: 1 is BUC and 2 is Completed. Other codes
            // leave the text unchanged.
            if (po.builtTypesAsList != null && po.builtTypesAsList.size() > 0) {
                String builtType = po.builtTypesAsList.get(0);
                if ("1".equalsIgnoreCase(builtType)) {
                    holder.textViewBuiltType.setText("BUC");
                } else if ("2".equalsIgnoreCase(builtType)) {
                    holder.textViewBuiltType.setText("Completed");
                }
            }
            if (po.yearlyRates != null) {
                RatePo ratePo = MortgageRateCalculator.calculateAverageRate(po);
                // The rate text is set only when the average covers at least one year.
                if (ratePo.numberOfYears > 0) {
                    holder.textViewRate.setText(ratePo.totalRate + " %");
                }

                if (ratePo.numberOfYears == 1) {
                    holder.textViewRateDescription.setText("Interest Rate \n(1st year)");
                } else {
                    holder.textViewRateDescription.setText("Interest Rate \n(1st year)");
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a package records it, copies its id into the application form when
                    // one exists, and moves the pager to the next page with animation.
                    selectedMortgageRate = po;
                    if(ApplicationForm!=null) {
                        ApplicationForm.bankPackageId = selectedMortgageRate.id;
                    }
                    viewPagerPages.setCurrentItem(viewPagerPages.getCurrentItem() + 1, true);

                }
            });
            return view;
        }
    }

    private static class BankViewHolder {
        public TextView textViewBankerName;
        public TextView textViewBankerId;
        public TextView textViewEmail;
        public ImageView imageViewRoundedImageAgentPhoto;
        public ImageView imageViewBankerBankLogo;
        public ImageView imageViewSelectBanker;
        public TextView textViewOnLeave;

    }
    /**
     * Lists bankers from the activity's bankersPO and filters them by name or email prefix. Banker
     * photos load through srxImageLoader and bank logos through the separate "listing" loader.
     */
    public class BankerAdapter extends BaseAdapter implements Filterable {
        Context applicationContext;
        ImageLoader srxImageLoader;
        ImageLoader logoLoader;
        private List<BankerPO> mOriginalValues; // Original Values

        public BankerAdapter(Context applicationContext) {
            this.applicationContext = applicationContext;
            srxImageLoader = new ImageLoader(applicationContext);
            logoLoader = new ImageLoader(Mortgage_Find_Mortgage_Activity.this.getApplicationContext(), "listing");
        }

        @Override
        public int getCount() {
            // The count follows the activity's bankersPO, so it changes whenever the filter
            // replaces that list. A null list counts as empty.
            return (Mortgage_Find_Mortgage_Activity.this.bankersPO == null) ? 0
                    : Mortgage_Find_Mortgage_Activity.this.bankersPO.size();
        }

        /**
         * Rows are read straight from bankersPO by position, so getItem and getItemId are not used
         * to locate bankers.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BankViewHolder holder;

            View view = convertView;
            if (view == null) {
                holder = new BankViewHolder();
                view = View.inflate(Mortgage_Find_Mortgage_Activity.this, R.layout.mortgage_select_banker_row, null);

                holder.textViewBankerName = (TextView) view.findViewById(R.id.textViewBankerName);
                holder.textViewBankerId = (TextView) view.findViewById(R.id.textViewBankerId);
                holder.textViewEmail = (TextView) view.findViewById(R.id.textViewEmail);
                holder.imageViewRoundedImageAgentPhoto = (ImageView) view.findViewById(R.id.imageViewRoundedImageAgentPhoto);
                holder.imageViewBankerBankLogo = (ImageView) view.findViewById(R.id.imageViewBankerBankLogo);
                holder.textViewOnLeave = (TextView) view.findViewById(R.id.textViewOnLeave);
                holder.imageViewSelectBanker=(ImageView) view.findViewById(R.id.imageViewSelectBanker);
                view.setTag(holder);
            } else {
                holder = (BankViewHolder) view.getTag();
            }

            final BankerPO banker = Mortgage_Find_Mortgage_Activity.this.bankersPO.get(position);
            // Captured as final so the click listener below can reach this row's views.
            final BankViewHolder finalholder = holder;
            String revealProfileLevel = banker.revealProfileLevel;
            // Missing or empty revealProfileLevel counts as 0. A non-numeric value throws
            // NumberFormatException.
            int revealProfileLevelInt = 0;
            if (!StringUtil.isNullOrEmpty(revealProfileLevel)) revealProfileLevelInt = Integer.parseInt(revealProfileLevel);
            // Level 1 shows photo, name, id, contact and leave status. Level 2 shows only the
            // contact and hides the name. Any other level shows just the placeholder photo.
            if (revealProfileLevelInt == 1) {
                if (!StringUtil.isNullOrEmpty(banker.bankerPhotoUrl)) {
                    if (URLUtil.isHttpsUrl(banker.bankerPhotoUrl) || URLUtil.isHttpUrl(banker.bankerPhotoUrl))
                        srxImageLoader.DisplayRoundImage(banker.bankerPhotoUrl.replaceAll(" ", "%20"), holder.imageViewRoundedImageAgentPhoto, Mortgage_Find_Mortgage_Activity.this);
                    else {
                        String url = PackageUtil.getBaseUrl(applicationContext) + banker.bankerPhotoUrl.replaceAll(" ", "%20");
                        srxImageLoader.DisplayRoundImage(url, holder.imageViewRoundedImageAgentPhoto, Mortgage_Find_Mortgage_Activity.this);
                    }
                } else {
                    holder.imageViewRoundedImageAgentPhoto.setImageResource(R.drawable.image_banker_placeholder);
                }

                if (!StringUtil.isNullOrEmpty(banker.name)) {
                    holder.textViewBankerName.setText(banker.name);
                    holder.textViewBankerId.setText(banker.id);
                } else {
                    holder.textViewBankerName.setText("-");
                }
                holder.textViewBankerName.setVisibility(View.VISIBLE);
                if (!StringUtil.isNullOrEmpty(banker.contact)) {
                    holder.textViewEmail.setText(banker.contact);
                } else {
                    holder.textViewEmail.setText("-");
                }

                // The leave line appears whenever leaveStatus is non-empty, and it is built from
                // leaveFrom and leaveTo as they stand.
                if(!StringUtil.isNullOrEmpty(banker.leaveStatus)){
                    holder.textViewOnLeave.setVisibility(View.VISIBLE);
                    holder.textViewOnLeave.setText("On Leave "+banker.leaveFrom +" - "+banker.leaveTo);
                }

            } else if (revealProfileLevelInt == 2) {
                if (!StringUtil.isNullOrEmpty(banker.contact)) {
                    holder.textViewEmail.setText(banker.contact);
                } else {
                    holder.textViewEmail.setText("-");
                }
                holder.textViewBankerName.setVisibility(View.GONE);
                holder.imageViewRoundedImageAgentPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);
            } else {
                holder.imageViewRoundedImageAgentPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);
            }
            if (!StringUtil.isNullOrEmpty(banker.bankPhotoUrl)) {
                if (URLUtil.isHttpsUrl(banker.bankPhotoUrl) || URLUtil.isHttpUrl(banker.bankPhotoUrl)) {
                    // Clears anything srxImageLoader has queued for this logo view before
                    // logoLoader loads into it, since both loaders are given views from the same
                    // recycled rows.
                    srxImageLoader.cancelLoadImage(holder.imageViewBankerBankLogo);
                    logoLoader.DisplayImage(banker.bankPhotoUrl.replaceAll(" ", "%20"), holder.imageViewBankerBankLogo);
                } else {
                    String url = PackageUtil.getBaseUrl(applicationContext) + banker.bankPhotoUrl.replaceAll(" ", "%20");
                    logoLoader.DisplayImage(url, holder.imageViewBankerBankLogo);
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("Select Banker");
                    // Records the position in the current list. If a filter is active, this
                    // indexes the filtered bankersPO, not the full list.
                    Mortgage_Find_Mortgage_Activity.this.bankerPosition = position ;

                    if(prevPosition!=1000){
                        finalholder.imageViewSelectBanker.setImageResource(R.drawable.icon_circle_grey);
                    }
                  if(finalholder.textViewBankerId.getText()==banker.id){
                      if(prevPosition!=position){
                          finalholder.imageViewSelectBanker.setImageResource(R.drawable.icon_success_payment);
                          prevPosition=position;
                      }
                  }

                }
            });


            // Tapping the contact text passes the banker's contact value to callFunction,
            // separately from the row click that selects the banker.
            holder.textViewEmail.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            callFunction(banker.contact);
                        }
                    });


            return view;
        }
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Android calls publishResults on the UI thread, so bankersPO, which getCount
                    // and getView read, is only swapped here and never from the worker thread that
                    // runs performFiltering.
                    bankersPO = (ArrayList<BankerPO>) results.values; // has the
                    // filtered
                    // values
                    notifyDataSetChanged(); // notifies the data with new
                    // filtered values
                    listViewBankers.invalidateViews();

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults(); // Holds the
                    // results of a
                    // filtering
                    // operation in
                    // values
                    ArrayList<BankerPO> FilteredArrList = new ArrayList<BankerPO>();

                    // The full list is captured only on the first filtering run. Later runs start
                    // from that copy, not from bankersPO, which publishResults has already
                    // narrowed.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<BankerPO>(
                                bankersPO); // saves the original data in
                        // mOriginalValues
                    }

					/********
                     *
					 * If constraint(CharSequence that is received) is null
					 * returns the mOriginalValues(Original) values else
					 * does the Filtering and returns FilteredArrList(Filtered)
					 *
					 ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Matching is a case-insensitive prefix match on the name, falling back to
                        // the email. The else-if adds each banker at most once, even when both
                        // fields match.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).name;
                            String address = mOriginalValues.get(i).email;

                            // match on name first, then on email
                            if (!StringUtil.isNullOrEmpty(data)
                                    && data.toLowerCase().startsWith(constraint.toString()))

                            {
                                FilteredArrList.add(mOriginalValues.get(i));
                            } else if (!StringUtil.isNullOrEmpty(address)
                                    && address.toLowerCase().startsWith(constraint.toString()))

                            {
                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
        }
    }
}
