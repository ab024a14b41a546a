/*
 * Shows a list of unattended clients, each row with a name, a mobile number and a serve control
 * that passes that row's client to the owning fragment through addNewClient. The adapter keeps two
 * lists: clients, which the list view draws, and originalClientsList, a separate copy of every
 * client that the filter searches. Filtering matches the typed text against name, mobile and
 * email, ignoring case. publishResults then replaces the contents of clients with the matches, and
 * because the search copy is untouched, a later broader search brings hidden clients back.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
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
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.fragment.NPMStatusViewFragment;

public class NPMStatusViewUnattendedClientAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<NewProjectClientPO> clients;
    private List<NewProjectClientPO> originalClientsList;
    private NPMStatusViewFragment activity;

    /**
     * Copies the incoming list into originalClientsList but keeps clients as the caller's own list
     * object, so filtering later clears and refills the caller's list in place.
     */
    public NPMStatusViewUnattendedClientAdapter(Context context, NPMStatusViewFragment activity, List<NewProjectClientPO> clients) {
        super();
        this.clients = clients;
        this.activity = activity;
        this.context = context;
        this.originalClientsList = new ArrayList<NewProjectClientPO>();
        this.originalClientsList.addAll(clients);
    }

    public List<NewProjectClientPO> getClients() {
        return clients;
    }

    /**
     * Replaces both lists: clients takes the new list object and the search copy is rebuilt from
     * it; this method does not call notifyDataSetChanged.
     */
    public void setClients(List<NewProjectClientPO> clients) {
        this.clients = clients;
        this.originalClientsList.clear();
        this.originalClientsList.addAll(clients);
    }

    @Override
    public int getCount() {
        return clients.size();
    }

    @Override
    public Object getItem(int i) {
        return (Object) clients.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is; only a null view is inflated.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.npm_status_view_unattended_client_row, viewGroup, false);
        }

        final NewProjectClientPO clientPO = clients.get(i);
        TextView name = (TextView) view.findViewById(R.id.textView_name);
        TextView mobile = (TextView) view.findViewById(R.id.textView_mobile);
        TextView serve = (TextView) view.findViewById(R.id.textView_serve);

        name.setText(clientPO.getName());
        mobile.setText(clientPO.getMobile());

        // The listener is replaced on each bind, so a recycled row serves the client now at
        // position i, captured as the final clientPO.
        serve.setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View view) {
                activity.addNewClient(clientPO);
            }
        });

        return view;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                List<NewProjectClientPO> matchingList = new ArrayList<NewProjectClientPO>();

                // The string is not lowered here; each comparison below lowers both sides, so a
                // constraint "ALPHA" matches a name "alpha one".
                String lowerCaseFilterString = constraint.toString();

                for (NewProjectClientPO pc : originalClientsList) {
                    String name = pc.getName();
                    String mobile = pc.getMobile();
                    String email = pc.getEmail();

                    // indexOf above -1 means the text occurs anywhere in the field; an empty
                    // constraint gives index 0 for every field, so every client matches.
                    if (name.toLowerCase().indexOf(lowerCaseFilterString.toLowerCase()) > -1
                            || mobile.toLowerCase().indexOf(lowerCaseFilterString.toLowerCase()) > -1
                            || email.toLowerCase().indexOf(lowerCaseFilterString.toLowerCase()) > -1) {
                        matchingList.add(pc);
                    }
                }

                // The matches are handed back in results, and publishResults moves them into
                // clients on the UI thread before asking the list to redraw.
                results.values = matchingList;
                results.count = matchingList.size();

                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing before addAll leaves the list holding only the matches, and getCount
                // follows it.
                clients.clear();
                clients.addAll((List<NewProjectClientPO>) results.values);
                // Notify adapter of data change
                notifyDataSetChanged();
            }
        };
        return filter;
    }
}
