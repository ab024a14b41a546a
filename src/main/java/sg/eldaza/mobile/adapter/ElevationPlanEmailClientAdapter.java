/*
 * Shows clients as rows with a name and a mobile/email contact line, lets the list be narrowed by
 * a search string, and hands a touched client to the fragment's emailClientFloorPlan. Two lists
 * share the work: clients is what the rows display, while originalClients is a full copy that
 * filtering always searches. performFiltering builds the matches from that copy, and
 * publishResults then empties clients and refills it with them. setClients refreshes both lists
 * together, so later searches run against the new set.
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
import sg.eldaza.mobile.fragment.NPMElevationPlanFragment;

public class ElevationPlanEmailClientAdapter
extends BaseAdapter
implements Filterable
{
    private Context context = null;
    /**
     * Holds the caller's list object itself, so publishResults clearing and refilling it also
     * changes that caller's list.
     */
    private List<NewProjectClientPO> clients;
    private List<NewProjectClientPO> originalClients;

    private NPMElevationPlanFragment fragment = null;

    public ElevationPlanEmailClientAdapter(Context context, List<NewProjectClientPO> clients, NPMElevationPlanFragment fragment)
    {
        this.clients = clients;
        this.context = context;
        this.fragment = fragment;
        // A separate copy is needed because clients.clear() during filtering would otherwise wipe
        // the only full set.
        this.originalClients = new ArrayList<NewProjectClientPO>();
        this.originalClients.addAll(clients);
    }

    public List<NewProjectClientPO> getClients()
    {
        return clients;
    }

    public void setClients(List<NewProjectClientPO> clients)
    {
        this.clients = clients;
        // Clearing and refilling keeps this copy in step with the newly shown list.
        this.originalClients.clear();
        this.originalClients.addAll(clients);
    }

    @Override
    public int getCount()
    {
        return clients.size();
    }

    @Override
    public Object getItem(int index)
    {
        return clients.get(index);
    }

    @Override
    public long getItemId(int index)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent)
    {
        NewProjectClientPO clientPO = clients.get(index);

        // A recycled row view is reused as-is; only a null view triggers inflation.
        if (view == null)
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.npm_elevation_plan_email_client_row, parent, false);

        TextView tv = (TextView) view.findViewById(R.id.textView_name);
        tv.setText(clientPO.getName());

        tv = (TextView) view.findViewById(R.id.textView_contact);
        String contact = clientPO.getMobile();

        if (StringUtil.isNullOrEmpty(contact))
            contact = clientPO.getEmail();
        else if (!StringUtil.isNullOrEmpty(clientPO.getEmail()))
            contact += " /\n" + clientPO.getEmail();

        tv.setText(contact);

        // define event listeners to handle the touch events
        view.setOnTouchListener(new OnTouchEffectInterface()
        {
            @Override
            public void doAction(View view)
            {
                fragment.emailClientFloorPlan(clientPO);
            }
        });

        return view;
    }

    @Override
    public Filter getFilter()
    {
        Filter filter = null;
        filter = new Filter()
        {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Puts the matching rows into clients on the UI thread, then refreshes.
                if (results.values != null)
                {
                    // the filtered list replaces the shown clients directly
                    clients.clear();
                    // The unchecked cast holds because performFiltering always stores a list of
                    // clients in values.
                    clients.addAll((List<NewProjectClientPO>) results.values);
                }
                // The list refreshes even when values is null, leaving the shown clients
                // unchanged.
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // This FilterResults carries the filtered rows to publishResults.
                FilterResults result = new FilterResults();
                List<NewProjectClientPO> filteredPos = new ArrayList<NewProjectClientPO>();

                String constraintStr = constraint.toString();

                for (NewProjectClientPO po : originalClients)
                {
                    // Null fields become "" so indexOf works; an empty constraint matches every
                    // client, since indexOf("") returns 0.
                    String name = po.getName() == null ? "" : po.getName();
                    String mobile = po.getMobile() == null ? "" : po.getMobile();
                    String email = po.getEmail() == null ? "" : po.getEmail();

                    // The match is a case-insensitive substring test; "TAN" matches a name such as
                    // "Lim Tan".
                    if ((name.toLowerCase().indexOf(constraintStr.toLowerCase()) > -1) ||
                            (mobile.toLowerCase().indexOf(constraintStr.toLowerCase()) > -1) ||
                                (email.toLowerCase().indexOf(constraintStr.toLowerCase()) > -1))
                    {
                        Log.e("in filter", name);
                        filteredPos.add(po);
                    }
                }

                result.values = filteredPos;
                result.count = filteredPos.size();

                return result;
            }
        };
        return filter;
    }
}
