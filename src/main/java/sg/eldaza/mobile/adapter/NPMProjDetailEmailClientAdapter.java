/*
 * Lists a project's clients for emailing and narrows them with a text search. The constructor
 * copies the given list into originalClients as the full set, while clients keeps the very list
 * passed in and is what the rows show. The filter scans originalClients on a worker thread, and
 * publishResults empties and refills clients with the matches, so the caller's list object changes
 * in place. setClients replaces both, and each row's touch handler passes its client to the
 * fragment's emailClient through doAction.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.fragment.NPMProjectDetailsFragment;

public class  NPMProjDetailEmailClientAdapter extends BaseAdapter implements Filterable{
    private List<NewProjectClientPO> clients;
    /**
     * Every search runs against this full copy, and only the constructor and setClients fill it,
     * so filtering never shrinks it.
     */
    private List<NewProjectClientPO> originalClients;
    private Context context;
    private NPMProjectDetailsFragment fragment;

    public NPMProjDetailEmailClientAdapter(Context context, List<NewProjectClientPO> clients, NPMProjectDetailsFragment fragment) {
        super();
        this.clients = clients;
        this.context = context;
        this.fragment = fragment;
        originalClients = new ArrayList<NewProjectClientPO>();
        originalClients.addAll(clients);
    }

    @Override
    public int getCount() {
        return clients.size();
    }

    @Override
    public Object getItem(int position) {
        return clients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.projdetail_send_email_row, parent, false);
        }

        final NewProjectClientPO clientPO = clients.get(position);

        TextView textView_name = (TextView) convertView.findViewById(R.id.npm_txtview_name);
        TextView textView_contact = (TextView) convertView.findViewById(R.id.npm_txtview_contact);
        textView_name.setText(clientPO.getName());
        String contact = "";
        if(StringUtil.isNullOrEmpty(clientPO.getMobile())){
            contact=clientPO.getEmail();
        }else{
            contact = clientPO.getMobile()+"/"+clientPO.getEmail();
        }
        textView_contact.setText(contact);


        // A new handler is built on each bind, so a recycled row emails the client now at this
        // position, not the one it first showed.
        OnTouchEffectInterface oteInterface = new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                fragment.emailClient(clientPO);
            }
        };
        convertView.setOnTouchListener(oteInterface);

        return convertView;
    }



    /**
     * This points clients at the new list and rebuilds the snapshot from it. It does not call
     * notifyDataSetChanged, so the caller must refresh the view.
     */
    public void setClients(List<NewProjectClientPO> clients) {
        this.clients = clients;
        originalClients.clear();
        originalClients.addAll(clients);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
              // When values is null the shown list is left as it is, but the view is still
              // refreshed.
              if (results.values != null) {
                  // clients must be a mutable list, because clear and addAll change it in place;
                  // it is the same list the constructor or setClients received.
                  clients.clear();
                  clients.addAll((List<NewProjectClientPO>) results.values);
              }
              notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<NewProjectClientPO> FilteredArrList = new ArrayList<NewProjectClientPO>();

                    // constraint must be non-null, since toString() is called on it. An empty
                    // search string keeps every client, because indexOf of an empty string returns
                    // 0.
                    String searchString = constraint.toString();
                 // match against name, mobile or email

                    for (NewProjectClientPO npcp : originalClients) {
                        // A missing field counts as empty text, so a null name, mobile or email
                        // cannot throw and never matches a non-empty search.
                        String namePrev = npcp.getName() == null ? "" : npcp.getName();
                        String mobilePrev = npcp.getMobile() ==null ? "" : npcp.getMobile();
                        String emailPrev = npcp.getEmail() ==null ? "" : npcp.getEmail();
                        // The match is a case-insensitive substring test on any of the three
                        // fields, e.g. the search TAN matches a client named Alice Tan.
                        if (namePrev.toLowerCase().indexOf(searchString.toLowerCase()) > -1 ||
                                mobilePrev.toLowerCase().indexOf(searchString.toLowerCase())> -1 ||
                                emailPrev.toLowerCase().indexOf(searchString.toLowerCase())> -1) {
                             Log.e("in filter",namePrev);
                            FilteredArrList.add(npcp);
                        }else{
                            continue;
                        }
                    }
                // The matches travel in FilterResults; publishResults rewrites the shown list
                // and refreshes the view.
                filterResults.values = FilteredArrList;
                filterResults.count = FilteredArrList.size();
                return filterResults;
            }
        };
    }

}
