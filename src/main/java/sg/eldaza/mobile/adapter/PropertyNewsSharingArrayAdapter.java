/*
 * Renders the share options as rows that each pair a label from shareOptionArray with an icon.
 * Rows are recycled through a ViewHolder kept in the view tag. The icon depends only on the row's
 * position, so the array's labels must follow the same order as the drawables in the switch.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;

public class PropertyNewsSharingArrayAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView call, so it only holds the holder of the row currently being
     * bound.
     */
    private ViewHolder viewHolder;

    private Context context;
    private String[] shareOptionArray;

    public PropertyNewsSharingArrayAdapter(Context context, String[] shareOptionArray) {
        this.context = context;
        this.shareOptionArray = shareOptionArray;
    }

    @Override
    public int getCount() {
        return shareOptionArray.length;
    }

    @Override
    public String getItem(int position) {
        return shareOptionArray[position];
    }

    /**
     * Every option reports id 0, so callers identify the choice by position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // viewHolder pattern
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.property_news_sharing_row, parent, false);
            viewHolder.shareImage = (ImageView) convertView.findViewById(R.id.imageView1);
            viewHolder.shareTextView = (TextView) convertView.findViewById(R.id.textView1);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.shareTextView.setText(shareOptionArray[position]);
        // Positions 0 to 6 each map to a fixed drawable. Any later position leaves the image view
        // as it already was.
        switch (position) {
            case 0:
                viewHolder.shareImage.setImageResource(R.drawable.icon_copy);
                break;
            case 1:
                viewHolder.shareImage.setImageResource(R.drawable.icon_facebook);
                break;
            case 2:
                viewHolder.shareImage.setImageResource(R.drawable.whatsapp);
                break;
            case 3:
                viewHolder.shareImage.setImageResource(R.drawable.icon_wechat);
                break;
            case 4:
                viewHolder.shareImage.setImageResource(R.drawable.icon_twitter);
                break;
            case 5:
                viewHolder.shareImage.setImageResource(R.drawable.email);
                break;
            case 6:
                viewHolder.shareImage.setImageResource(R.drawable.icon_sms);
                break;
            default:
                break;
        }


        return convertView;
    }

    /**
     * Caches the icon and label views of a share row.
     */
    static class ViewHolder {
        ImageView shareImage;
        TextView shareTextView;
    }
}
