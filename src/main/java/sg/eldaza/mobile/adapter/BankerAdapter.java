/*
 * Renders a list of bankers for choosing one on an application form, showing more or less of each
 * banker depending on the banker's reveal level and loading each bank logo through an image
 * loader. The rows shown come from bankersPO, which the filter replaces with name or email prefix
 * matches drawn from a snapshot taken the first time filtering runs. Clicking a row writes that
 * banker and the form's application type into the application object the adapter read from the
 * hosting activity at construction.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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
import java.util.List;

import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.fragment.SelectBankerFragment;
import sg.eldaza.mobile.image.ImageLoader;

public class BankerAdapter extends BaseAdapter  implements Filterable{

    /**
     * The form's application type, taken from the hosting form. It is copied into the
     * application's applicationType when a row is clicked.
     */
    private int CURRENT_APPLICATION_TYPE = 0;

    private LoadMoreListView listViewBankers;
    private Context context;
    ImageLoader srxImageLoader;
    private SelectBankerFragment fragment;
    private ApplicationPO applicationPO;

    /**
     * Unfiltered snapshot, copied from bankersPO on the first filtering pass and never rebuilt, so
     * every later filter, including a cleared one, works from that first list.
     */
    private List<BankerPO> mOriginalValues;
    /**
     * Rows currently displayed; a null list counts as empty, and each filter result replaces it.
     */
    List<BankerPO> bankersPO;




    /**
     * The context must be the application form activity, or the casts throw ClassCastException;
     * the application object and type are read once here, not on each click.
     */
    public BankerAdapter(Context context, SelectBankerFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.applicationPO = ((IPAApplicationFormActivity) context).getApplicationPO();
        this.CURRENT_APPLICATION_TYPE = ((IPAApplicationFormActivity) context).getCURRENT_APPLICATION_TYPE();
    }

    /**
     * Caches the row's views in the row's tag so reused rows skip findViewById.
     */
    private static class BankViewHolder {
        public TextView textViewBankerName;
        public TextView textViewEmail;
        public TextView textViewOnLeave;
        public ImageView imageViewRoundedImageAgentPhoto;
        public ImageView imageViewBankerBankLogo;

    }

    @Override
    public int getCount() {
        return bankersPO == null ? 0 : bankersPO.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BankViewHolder holder;
        View retview = convertView;

        if (convertView == null) {

            holder = new BankViewHolder();

            // With a null parent the inflater ignores the row root's layout_ attributes.
            retview = LayoutInflater.from(context).inflate(R.layout.mortgage_select_banker_row, null);
            holder.textViewBankerName = (TextView) retview.findViewById(R.id.textViewBankerName);
            holder.textViewEmail = (TextView) retview.findViewById(R.id.textViewEmail);
            holder.imageViewRoundedImageAgentPhoto = (ImageView) retview.findViewById(R.id.imageViewRoundedImageAgentPhoto);
            holder.imageViewBankerBankLogo= (ImageView) retview.findViewById(R.id.imageViewBankerBankLogo);
            holder.textViewOnLeave = (TextView) retview.findViewById(R.id.textViewOnLeave);

            retview.setTag(holder);


        } else {
            holder = (BankViewHolder) convertView.getTag();
        }




        final BankerPO banker = bankersPO.get(position);

        // A null or empty level stays 0 and falls to the last branch; a non-numeric string makes
        // parseInt throw NumberFormatException, for example "2" gives 2 but "x" throws.
        String revealProfileLevel = banker.revealProfileLevel;
        int iRevealProfileLevel = 0;

        if (!StringUtil.isNullOrEmpty(revealProfileLevel)) {
            iRevealProfileLevel = Integer.parseInt(revealProfileLevel);
        }
        // Reused rows may carry the previous banker's leave text, and only level 1 sets it again,
        // so it is cleared first.
        holder.textViewOnLeave.setText("");
        // Level 1 shows name, contact and leave. Level 2 hides the name and shows only the
        // contact. Any other level clears the name and sets the placeholder background.
        if(iRevealProfileLevel==1){
            if(StringUtil.isNullOrEmpty(banker.bankerPhotoUrl)==false) {
                if (URLUtil.isHttpsUrl(banker.bankerPhotoUrl)) {

                }else if(URLUtil.isHttpUrl(banker.bankerPhotoUrl)){


                }

            }else{

                // Level 1 without a photo URL shows the placeholder as the image, while the other
                // levels set it as the background.
                holder.imageViewRoundedImageAgentPhoto.setImageResource(R.drawable.image_banker_placeholder);
            }


            if (StringUtil.isNullOrEmpty(banker.name) == false) {
                holder.textViewBankerName.setText(banker.name);
            } else {
                holder.textViewBankerName.setText("-");
            }

            // A reused row may have had its name hidden by a level 2 banker, so visibility is
            // restored.
            holder.textViewBankerName.setVisibility(View.VISIBLE);
            if (StringUtil.isNullOrEmpty(banker.contact) == false) {
                holder.textViewEmail.setText(banker.contact);
            } else {
                holder.textViewEmail.setText("-");
            }

            if(StringUtil.isNullOrEmpty(banker.leaveStatus)==false) {
                // Any non-empty leaveStatus, whatever its value, shows the leave range built from
                // leaveFrom and leaveTo.
                holder.textViewOnLeave.setText("On Leave "+banker.leaveFrom+" - "+banker.leaveTo);
            }
        }else if(iRevealProfileLevel==2){
            if (StringUtil.isNullOrEmpty(banker.contact) == false) {
                holder.textViewEmail.setText(banker.contact);
            } else {
                holder.textViewEmail.setText("-");
            }

            // GONE also drops the name's space, so the contact moves up in the row.
            holder.textViewBankerName.setVisibility(View.GONE);

            holder.imageViewRoundedImageAgentPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);

        }else{

            holder.textViewBankerName.setText("");
            holder.textViewBankerName.setVisibility(View.VISIBLE);
            holder.imageViewRoundedImageAgentPhoto.setBackgroundResource(R.drawable.image_banker_placeholder);
        }

        if (StringUtil.isNullOrEmpty(banker.bankPhotoUrl) == false) {

            if(URLUtil.isHttpsUrl(banker.bankPhotoUrl)||URLUtil.isHttpUrl(banker.bankPhotoUrl)){
                srxImageLoader.cancelLoadImage(holder.imageViewBankerBankLogo);
                // Spaces are encoded so the URL stays valid, for example "logo a.png" becomes
                // "logo%20a.png".
                srxImageLoader.DisplayImage(banker.bankPhotoUrl.replaceAll(" ", "%20"), holder.imageViewBankerBankLogo);
            }else{
                // relative path: prefix with the server base URL
                String imageUrl = PackageUtil.getBaseUrl(context) + banker.bankPhotoUrl.replaceAll(" ", "%20");
                // A relative path such as "logos/a b.png" becomes the base URL followed by
                // "logos/a%20b.png".
                srxImageLoader.DisplayImage(imageUrl, holder.imageViewBankerBankLogo);
            }
        }


        // A new listener is set on every bind so a reused row selects the banker now bound to it,
        // not the one it showed before.
        retview.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View v) {


                // Only an application that exists and has a non-zero id records the banker;
                // otherwise this adapter's own reference is swapped for a new ApplicationPO and
                // nothing is recorded on it.
                if (applicationPO != null && applicationPO.id != 0) {
                    applicationPO.mortgageBanker = banker;
                    applicationPO.applicationType = CURRENT_APPLICATION_TYPE;
                } else {
                    applicationPO = new ApplicationPO();
                }

            }
        });

        return retview;
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
        // only publishResults touches the adapter's displayed data.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {


                // Both branches of performFiltering put a List here, and a cleared filter hands
                // back the snapshot list itself, not a copy.
                bankersPO = (ArrayList<BankerPO>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
                listViewBankers.invalidateViews();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                List<BankerPO> filteredArrayNames = new ArrayList<BankerPO>();

                // Taking the snapshot before any narrowing is what lets a shorter or empty
                // constraint bring back rows removed earlier.
                if(mOriginalValues==null){
                    mOriginalValues = new ArrayList<BankerPO>();
                    mOriginalValues.addAll(bankersPO);
                }

                if (constraint == null || constraint.length() == 0){

                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                }
                else {



                    // Matching is case-insensitive by lowering both sides with the default locale.
                    String constraintString  = constraint.toString().toLowerCase();

                    for ( int i = 0; i < mOriginalValues.size(); i++)
                    {
                        String dataNames = mOriginalValues.get(i).name;
                        String dataemails = mOriginalValues.get(i).email;
                        // A banker matches when the name starts with the constraint, or else when
                        // the email does, so each banker is added at most once; with "jo", a name
                        // "John Tan" matches by name, and a banker whose name starts differently
                        // but whose email starts with "jo" matches by email.
                        if ( (StringUtil.isNullOrEmpty(dataNames) == false ) && dataNames.toLowerCase().startsWith(constraintString.toString()))
                        {
                            filteredArrayNames.add(mOriginalValues.get(i));
                        }else if((StringUtil.isNullOrEmpty(dataemails) == false ) && dataemails.toLowerCase().startsWith(constraintString.toString())){
                            filteredArrayNames.add(mOriginalValues.get(i));
                        }

                    }
                    results.count = filteredArrayNames.size();
                    results.values = filteredArrayNames;
                }
                return results;
            }
        };
    }
}
