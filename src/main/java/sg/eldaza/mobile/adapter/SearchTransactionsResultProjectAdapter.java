/*
 * Binds a list of projects to rows showing name, tenure, district, completion, an unread badge, a
 * transaction count, an optional distance and a photo. Photos load through an ImageLoader owned by
 * the adapter. A relative photo path is prefixed with the app's base URL first. Tapping the photo
 * opens the photo screen for that row's project. The distance text appears only when the
 * three-argument constructor was given true.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import sg.eldaza.mobile.activity.ProjectPhotoActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.image.ImageLoader;

public class SearchTransactionsResultProjectAdapter extends BaseAdapter {
    private Context context;
    private List<ProjectPO> projects;
    /**
     * Both constructors build it with "listing". It is public, so other classes can reach it
     * directly.
     */
    public ImageLoader imageLoader;
    /**
     * Defaults to false, so the two-argument constructor always hides the distance text.
     */
    private boolean showDistanceFromProject = false;

    public SearchTransactionsResultProjectAdapter(Context context, List<ProjectPO> projects) {
        this.context = context;
        this.projects = projects;
        this.imageLoader = new ImageLoader(context, "listing");
    }

    public SearchTransactionsResultProjectAdapter(Context context, List<ProjectPO> projects, boolean showDistanceFromProject) {
        this.context = context;
        this.projects = projects;
        this.showDistanceFromProject = showDistanceFromProject;
        this.imageLoader = new ImageLoader(context, "listing");
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    @Override
    public Object getItem(int position) {
        return projects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever the previous project set, which is why each optional view
        // below is explicitly shown or hidden.
        View row = convertView;
        if (row == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.search_transactions_result_by_project_row, parent, false);
        }
final ProjectPO projectPO = projects.get(position);
        TextView textView_projectName = (TextView)row.findViewById(R.id.textView_projectName);
        textView_projectName.setText(projectPO.getName());
        
        TextView textView_tenure = (TextView)row.findViewById(R.id.textView_tenure);
        textView_tenure.setText(projectPO.getTenure());
        
        TextView textView_district = (TextView)row.findViewById(R.id.textView_district);

        textView_district.setText(projectPO.getDistrictDescription());

        TextView textView_completed = (TextView)row.findViewById(R.id.textView_completed);
        textView_completed.setText(projectPO.getCompletedDescription());

        TextView textView_new = (TextView)row.findViewById(R.id.TextView_New);
        // The badge shows only for non-null, non-empty unread text. Otherwise it is set GONE so a
        // reused row loses an old badge.
        if(!StringUtil.isNullOrEmpty(projectPO.getUnread())){
            textView_new.setVisibility(View.VISIBLE);
            textView_new.setText(projectPO.getUnread());
        }
        else{
            textView_new.setVisibility(View.GONE);
        }



        

        // Case-sensitive exact match: only the string "Unknown" hides the completion text, and a
        // null from getCompleted would throw.
        if(!projectPO.getCompleted().equals("Unknown")){
            textView_completed.setVisibility(View.VISIBLE);
        }else{
            textView_completed.setVisibility(View.GONE);
        }
        
        TextView textView_distanceFromProject = (TextView)row.findViewById(R.id.textView_distanceFromProject);
        // findViewById returns null when the inflated row has no such id, so this guard lets the
        // layout omit the distance view.
        if(textView_distanceFromProject != null){
            if(showDistanceFromProject){
                textView_distanceFromProject.setVisibility(View.VISIBLE);
                textView_distanceFromProject.setText(projectPO.getEstateDistanceDescription());
            }else{
                textView_distanceFromProject.setVisibility(View.GONE);
            }
        }

        TextView textView_numTransactions = (TextView)row.findViewById(R.id.textView_numTransactions);
        // Only a null description hides the count; an empty string still leaves the view visible.
        if(projectPO.getTransactionKeyVOsDescription() != null){
            textView_numTransactions.setVisibility(View.VISIBLE);
            textView_numTransactions.setText(projectPO.getTransactionKeyVOsDescription());
        }else{
            textView_numTransactions.setVisibility(View.GONE);
        }

        //project picture
        ImageView imageView_projectImg = (ImageView)row.findViewById(R.id.imageView_projectImg);
        if (!StringUtil.isNullOrEmpty(projectPO.getPhotoUrl())) {
            // If URI parsing fails, the exception is caught and no image is requested for this
            // row.
            try {
                // http and https URLs are used as given; anything else is treated as a path under
                // the base URL. Spaces become %20 because java.net.URI rejects raw spaces. For
                // example, "img/a b.jpg" becomes base + "img/a%20b.jpg".
                if(URLUtil.isHttpUrl(projectPO.getPhotoUrl()) || URLUtil.isHttpsUrl(projectPO.getPhotoUrl())){
                    //absolute url
                    URI absoluteURI = new URI(projectPO.getPhotoUrl().replaceAll(" ","%20"));
                    imageLoader.DisplayImage(absoluteURI.toString(), imageView_projectImg);
                }else{
                    //relative url
                    URI absoluteURI = new URI(PackageUtil.getBaseUrl(this.context) + projectPO.getPhotoUrl().replaceAll(" ","%20"));
                    imageLoader.DisplayImage(absoluteURI.toString(), imageView_projectImg);
                }
            } catch (URISyntaxException e) {
            }
        } else {
            // Clears the picture so a reused row does not show the previous project's photo.
            imageView_projectImg.setImageDrawable(null);
        }

        // The listener is attached even when there is no photo, and it carries the row's own
        // project through the final projectPO.
        imageView_projectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objIndent = new Intent(context, ProjectPhotoActivity.class);
                objIndent.putExtra("ProjectPO", projectPO);

                context.startActivity(objIndent);
            }
        });

        return row;
    }
}
