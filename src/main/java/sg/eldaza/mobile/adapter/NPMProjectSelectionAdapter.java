/*
 * Shows new-project profiles as touchable rows with name, TOP date, developer, agency, address and
 * a cover photo fetched through an ImageLoader. Each inflated row looks up its views once and
 * keeps them in a ViewHolder stored as the row's tag, so recycled rows skip the findViewById
 * calls. The constructor also loads every favourite project from NPMFavProjDao once, and
 * isFavouriteOrNot checks an encrypted project id against that cached list. Lifting a finger on a
 * row opens NPMProjectInformationActivity for that project.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.dao.NPMFavProjDao;
import sg.eldaza.mobile.domain.Favourite;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.image.ImageLoader;

public class NPMProjectSelectionAdapter extends BaseAdapter {
    private Context context;
    private List<MarketingCircleNewProjectProfilePO> projects;
    private ImageLoader imageLoader;
    private ImageButton favouriteBtn;
    /**
     * This is read once in the constructor, so favourites added or removed later are not seen
     * until a new adapter is built.
     */
    private List<Favourite> favList;
    private NPMFavProjDao projDao;

    public NPMProjectSelectionAdapter(Context context, List<MarketingCircleNewProjectProfilePO> projects) {
        super();
        this.context = context;
        this.projects = projects;
        this.imageLoader = new ImageLoader(context, "npmProject");
        getAllFavourite();
    }

    /**
     * Builds the DAO with the adapter's context and caches the full favourites list. Logging its
     * size needs getMyFavProjectAll to return a non-null list.
     */
    private void getAllFavourite() {
        projDao = new NPMFavProjDao(context);
        favList = projDao.getMyFavProjectAll();
        Log.i("favList",String.valueOf(favList.size()));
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
        // Every row reports id 0, so ids cannot distinguish projects.
        return 0;
    }

    private static class ViewHolder {
        private ImageView imageViewPhoto;
        private TextView textViewProjectName;
        private TextView textViewTOP;
        private TextView textViewDeveloper;
        private TextView textViewAgency;
        private TextView textViewLocation;
        private LinearLayout containerLL;
    }
    /**
     * A linear scan that stops at the first favourite whose id equals the given encrypted id; each
     * favourite's getId() must be non-null.
     */
    private boolean isFavouriteOrNot(String encryptedProjectId){
        boolean fav = false;
        for(Favourite favItem: favList){
            if (favItem.getId().equals(encryptedProjectId)) {
                fav = true;
                break;
            }
        }
        return fav;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MarketingCircleNewProjectProfilePO projectPO = projects.get(position);

        final ViewHolder holder;

        // Only a freshly inflated row runs the findViewById calls; a recycled row gets its holder
        // back from the tag set below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.npm_project_selection_row, parent, false);

            holder = new ViewHolder();
            holder.imageViewPhoto = (ImageView) convertView.findViewById(R.id.imageView_projectPhoto);
            holder.textViewProjectName = (TextView) convertView.findViewById(R.id.textView_projectTitle);
            holder.textViewTOP = (TextView) convertView.findViewById(R.id.textView_top);
            holder.textViewDeveloper = (TextView) convertView.findViewById(R.id.textView_developer);
            holder.textViewAgency = (TextView) convertView.findViewById(R.id.textView_agency);
            holder.textViewLocation = (TextView) convertView.findViewById(R.id.textView_location);
            holder.containerLL = (LinearLayout) convertView.findViewById(R.id.linearlayout_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every text is set on each bind, so a recycled row never keeps the previous project's
        // values.
        holder.textViewProjectName.setText(projectPO.getProjectName());
        holder.textViewTOP.setText(projectPO.getTopDate());
        holder.textViewDeveloper.setText(projectPO.getDeveloper());
        holder.textViewAgency.setText(projectPO.getAgency());
        holder.textViewLocation.setText(projectPO.getAddress());
        holder.textViewAgency.getTag();

        // load the cover photo
       try {
            if (projectPO.getCoverPhotoUrl() != null) {
                // Spaces are escaped as %20 before parsing, e.g. img/a b.jpg becomes
                // img/a%20b.jpg. If the URI still fails to parse, the exception is ignored and no
                // image is requested for this row.
                URI uri = new URI(projectPO.getCoverPhotoUrl().replaceAll(" ", "%20"));
                this.imageLoader.DisplayImage(uri.toString(), holder.imageViewPhoto);
            } else {
                // A null URL still calls DisplayImage for this image view, passing an empty
                // string.
                this.imageLoader.DisplayImage("", holder.imageViewPhoto);
            }
        } catch (URISyntaxException e) {

        }

        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer index bits, so the cases match whichever finger
                // caused the event.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // Pressing highlights the row, and it stays highlighted until an up or cancel
                    // event restores the normal cell background.
                    case MotionEvent.ACTION_DOWN:
                        holder.containerLL.setBackgroundResource(R.drawable.npm_cell_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The project opens on lift whether or not the finger moved during the
                        // press. It is passed as its encrypted id, with FromCommunictaion set to
                        // false.
                        Intent intent = new Intent(context, NPMProjectInformationActivity.class);
                        String encodProjId = projectPO.getEncryptedId();
                        intent.putExtra("encryptedProjectId", encodProjId);
                        intent.putExtra("FromCommunictaion",false);
                        context.startActivity(intent);
                        holder.containerLL.setBackgroundResource(R.drawable.npm_cell);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        holder.containerLL.setBackgroundResource(R.drawable.npm_cell);
                        break;
                }
                // Returning true consumes every touch event, so the row view's own click handling
                // does not run and this listener alone decides what a touch does.
                return true;

            }
        });

        return convertView;
    }

    public List<MarketingCircleNewProjectProfilePO> getProjects(){
        return projects;
    }



    /**
     * This swaps the list reference only, so the caller must call notifyDataSetChanged for the new
     * projects to show.
     */
    public void setProjects(List<MarketingCircleNewProjectProfilePO> projects) {
        this.projects = projects;
    }


}
