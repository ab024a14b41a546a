/*
 * Renders a news list in which the first article can appear as a large feature row with a big
 * image, while every other article uses a compact row with a thumbnail. getItemViewType picks
 * between the two layouts. Compact rows are recycled through a ViewHolder kept in the view tag,
 * while the feature row is inflated fresh on every call. Images load through an ImageLoader
 * created with the "others" argument, after spaces in the URL are turned into %20 so that URI
 * parsing accepts them. hideBigArticleView turns off the feature row so that every item uses the
 * compact layout.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import sg.com.evnefen.xvaluewidget.infra.StringUtil;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.component.ScaleImageView;
import sg.eldaza.mobile.domain.PropertyNewsPO;
import sg.eldaza.mobile.image.ImageLoader;

public class PropertyNewsListAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView call for compact rows. It only holds the holder of the row
     * currently being bound.
     */
    private ViewHolder viewHolder;

    private Context context;
    private ArrayList<PropertyNewsPO> newsList;

    private ImageLoader imageLoader;
    /**
     * When true, getItemViewType returns 0 for every position, so no feature row is built.
     */
    private boolean hideBigArticleView;

    public boolean isHideBigArticleView() {
        return hideBigArticleView;
    }

    public void setHideBigArticleView(boolean hideBigArticleView) {
        this.hideBigArticleView = hideBigArticleView;
    }

    public PropertyNewsListAdapter(Context context, ArrayList<PropertyNewsPO> newsList, boolean hideBigArticleView) {
        this.context = context;
        this.newsList = newsList;
        this.hideBigArticleView = hideBigArticleView;

        this.imageLoader = new ImageLoader(this.context, "others");
    }


    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public PropertyNewsPO getItem(int position) {
        return newsList.get(position);
    }

    /**
     * Every item reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Two layouts exist: 0 is the compact row and 1 is the feature row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 1 is used only for position 0 when the big view is not hidden and the first item has a
     * non-empty image URL, and for an empty list. For example, with the big view shown and an
     * image on item 0, position 0 gives 1 and position 1 gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (newsList.size() > 0) {
            if (hideBigArticleView) {
                return 0;
            } else {
                if (position == 0 && !StringUtil.isNullOrEmpty(getItem(0).getImageUrl())) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else {
            return 1;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        PropertyNewsPO newsItem = getItem(position);

        if (getItemViewType(position) == 0) {

            // viewHolder pattern
            if (convertView == null) {
                System.out.println("reach convertView == null");
                viewHolder = new ViewHolder();

                convertView = layoutInflater.inflate(R.layout.property_news_list_row, parent, false);

                viewHolder.newsTitle = (TextView) convertView.findViewById(R.id.newsTitleTextView);
                viewHolder.postedDate = (TextView) convertView.findViewById(R.id.textViewPostedDate);
                viewHolder.sourceTitle = (TextView) convertView.findViewById(R.id.sourceTextView);
                viewHolder.shortDisc = (TextView) convertView.findViewById(R.id.shortDescTextView);
                viewHolder.newsThumbnail = (ImageView) convertView.findViewById(R.id.newsImageView);


                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The typefaces are loaded from assets on every bind.
            Typeface light = Typeface.createFromAsset(context.getAssets(), "Roboto_Regular.ttf");
            Typeface bold = Typeface.createFromAsset(context.getAssets(), "Roboto_Bold.ttf");
            viewHolder.newsTitle.setTypeface(bold);
            viewHolder.sourceTitle.setTypeface(light);
            viewHolder.shortDisc.setTypeface(light);

            // Title, source and posted date are set only when non-empty. The short description is
            // always set.
            if (!StringUtil.isNullOrEmpty(newsItem.getTitle())) viewHolder.newsTitle.setText(newsItem.getTitle());
            if (!StringUtil.isNullOrEmpty(newsItem.getSource()))
                viewHolder.sourceTitle.setText(newsItem.getSource());
            if (!sg.eldaza.mobile.common.StringUtil.isNullOrEmpty(newsItem.getDatePosted())) {
                viewHolder.postedDate.setText("Posted on " + newsItem.getDatePosted());
            }
            viewHolder.shortDisc.setText(newsItem.getContentShort());

            // Without a small image URL the thumbnail is hidden. Otherwise it is made visible
            // again, since a recycled row may have hidden it.
            if (StringUtil.isNullOrEmpty(newsItem.getImageUrlSmall())) {
                viewHolder.newsThumbnail.setVisibility(View.GONE);
            } else {
                viewHolder.newsThumbnail.setVisibility(View.VISIBLE);
                URI uri = null;
                try {
                    // Spaces become %20 before parsing. If parsing still fails, the stack trace is
                    // printed and no image is requested.
                    uri = new URI(newsItem.getImageUrlSmall().replace(" ", "%20"));

                    imageLoader.DisplayImage(uri.toString(), viewHolder.newsThumbnail, true);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }


        } else {
            // Type 1 is reached only for position 0 with a non-empty image URL, so getImageUrl()
            // is non-null in this branch. The feature row does not reuse convertView.
            convertView = layoutInflater.inflate(R.layout.property_news_list_first_row, parent, false);
            final ScaleImageView imageView = (ScaleImageView) convertView.findViewById(R.id.bigImageViewtest);
            TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            TextView postTextView = (TextView) convertView.findViewById(R.id.postDateTextView);
            TextView sourceTextView = (TextView) convertView.findViewById(R.id.sourceTextView);
            TextView contentTextView = (TextView) convertView.findViewById(R.id.shortContentTextView);

            Typeface light = Typeface.createFromAsset(context.getAssets(), "Roboto_Regular.ttf");
            Typeface bold = Typeface.createFromAsset(context.getAssets(), "Roboto_Bold.ttf");
            titleTextView.setTypeface(bold);
            postTextView.setTypeface(light);
            sourceTextView.setTypeface(light);
            contentTextView.setTypeface(light);

            try {
                System.out.println("big image - " + newsItem.getImageUrl().replace(" ", "%20"));

                // The URL is encoded and loaded the same way as the thumbnail, but into the
                // scaling image view.
                URI uri = new URI(newsItem.getImageUrl().replace(" ", "%20"));
                imageLoader.DisplayImage(uri.toString(), imageView, true);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            titleTextView.setText(newsItem.getTitle());
            postTextView.setText("Posted on " + newsItem.getDatePosted());
            sourceTextView.setText(newsItem.getSource());
            contentTextView.setText(newsItem.getContentShort());
        }


        return convertView;
    }


    /**
     * Holds the compact row's child views, so findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        TextView newsTitle;
        TextView postedDate;
        TextView sourceTitle;
        TextView shortDisc;
        ImageView newsThumbnail;
    }
}
