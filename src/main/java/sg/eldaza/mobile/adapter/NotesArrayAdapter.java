/*
 * Renders a chat thread of SsmMessagesPO rows inside a pinned-section list, picking one of five
 * layouts per row: own text, own photo, other text, other photo, or a date divider.
 * getItemViewType picks the kind from the sender id and photo URL, comparing the sender with the
 * encryptedUserId of the hosting MyClientChatActivity. getView inflates the matching layout once
 * and rebinds it through a RecordHolder kept in the view tag. Photo rows load thumbnails through
 * Universal Image Loader, scale them with resizeToFit, and on tap open
 * MyClientChatShowImageActivity with the activity's photoUrl list and the tapped photo's position.
 * The context must be that activity, since it is cast to both Activity and MyClientChatActivity.
 */
package sg.eldaza.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sg.eldaza.mobile.activity.MyClientChatActivity;
import sg.eldaza.mobile.activity.MyClientChatShowImageActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.SsmMessagesPO;

public class NotesArrayAdapter extends ArrayAdapter<SsmMessagesPO> implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * View type codes returned by getItemViewType; they run from 0 to 4 because getViewTypeCount
     * returns 5 and the list view needs every code below that count.
     */
    private static final int OWN_MESSAGE = 0;
    private static final int OWN_PHOTO = 1;
    private static final int OTHER_MESSAGE = 2;
    private static final int OTHER_PHOTO = 3;
    private static final int DATE = 4;

    private final Context context;
    private final List<SsmMessagesPO> objects;
    public ImageLoader imageLoader;
    /**
     * Holder of the row being bound; as a field it is overwritten by each getView call, so the
     * image callbacks copy pBar and photo into finals rather than reading it later.
     */
    private RecordHolder holder;

    public NotesArrayAdapter(Context context, int resource, List<SsmMessagesPO> objects) {
        super(context, resource, objects);
        this.context = context;
        this.objects = objects;

        // init is called on the shared singleton each time an adapter is built.
        imageLoader = ImageLoader.getInstance(); // Get singleton instance
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SsmMessagesPO current = objects.get(position);
        int viewType = getItemViewType(position);

        // The list view recycles views per type, so a non-null convertView already has the layout
        // and holder fields for this viewType.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder = new RecordHolder();

            if (viewType == OWN_MESSAGE) {
                convertView = inflater.inflate(R.layout.notes_self_cell, null);
                holder.message = (TextView) convertView.findViewById(R.id.textViewMessage);
                holder.messageTime = (TextView) convertView.findViewById(R.id.textViewMessageTime);
            } else if (viewType == OWN_PHOTO) {
                convertView = inflater.inflate(R.layout.notes_photo_self_cell, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.imageViewPhoto);
                holder.pBar = (ProgressBar) convertView.findViewById(R.id.pBar);
                holder.messageTime = (TextView) convertView.findViewById(R.id.textViewMessageTime);
            } else if (viewType == OTHER_MESSAGE) {
                convertView = inflater.inflate(R.layout.notes_friend_cell, null);
                holder.invisName = (TextView) convertView.findViewById(R.id.textViewInvisName);
                holder.innerInvisName = (TextView) convertView.findViewById(R.id.textViewInvisNameInner);
                holder.name = (TextView) convertView.findViewById(R.id.textViewName);
                holder.message = (TextView) convertView.findViewById(R.id.textViewMessage);
                holder.messageTime = (TextView) convertView.findViewById(R.id.textViewMessageTime);
            } else if (viewType == OTHER_PHOTO) {
                convertView = inflater.inflate(R.layout.notes_photo_friend_cell, null);
                holder.invisName = (TextView) convertView.findViewById(R.id.textViewInvisName);
                holder.innerInvisName = (TextView) convertView.findViewById(R.id.textViewInvisNameInner);
                holder.name = (TextView) convertView.findViewById(R.id.textViewName);
                holder.photo = (ImageView) convertView.findViewById(R.id.imageViewPhoto);
                holder.pBar = (ProgressBar) convertView.findViewById(R.id.pBar);
                holder.messageTime = (TextView) convertView.findViewById(R.id.textViewMessageTime);
            } else if (viewType == DATE) {
                convertView = inflater.inflate(R.layout.notes_date_cell, null);
                holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            }

            // The holder rides in the tag so later binds skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();

            // Clears the old picture from a recycled photo row so it does not show while the new
            // thumbnail loads.
            if (viewType == OWN_PHOTO || viewType == OTHER_PHOTO) {
                holder.photo.setImageDrawable(null);
            }
        }
        // dateSent is parsed as yyyy-MM-dd HH:mm:ss and shown on a 12-hour clock, so hour 14
        // minute 07 appears as 02:07 PM in an English locale; text that fails to parse leaves the
        // time view with whatever it held before.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");

        if (viewType == OWN_MESSAGE) {
            holder.message.setText(current.getMessage());

            try {
                Date dateFormat = sdf.parse(current.getDateSent());
                holder.messageTime.setText(timeFormat.format(dateFormat));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (viewType == OWN_PHOTO) {
            final ProgressBar pBar = holder.pBar;
            final ImageView photo = holder.photo;
            // Drops any listener left from an earlier bind, so a tap does nothing until this
            // thumbnail has loaded.
            photo.setOnClickListener(null);
            // A thumbUrl starting with http is fetched by the loader; anything else is read as a
            // local file path and decoded on this thread.
            if (current.getThumbUrl().startsWith("http")) {
                imageLoader.displayImage(current.getThumbUrl(), holder.photo, Constants.options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pBar.setVisibility(View.GONE);

                        photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                // photoUrl must be an ArrayList for the cast below to succeed,
                                // since the activity's own list object is put into the bundle.
                                List<String> photos = ((MyClientChatActivity) context).photoUrl;
                                bundle.putStringArrayList("photosUrl", (ArrayList<String>) photos);

                                //The current thumbnail images position in that page
                                for (int i = ((MyClientChatActivity) context).photoUrl.size() - 1; i >= 0; i--) {
                                    if (((MyClientChatActivity) context).photoUrl.get(i).equals(current.getPhotoUrl())) {
                                        // The loop counts down and each match overwrites
                                        // currentPos, so the lowest matching index wins: with
                                        // matches at 2 and 5 it ends as 2, and with no match
                                        // currentPos is never put.
                                        bundle.putInt("currentPos", i);
                                    }
                                }

                                Intent intent = new Intent(context, MyClientChatShowImageActivity.class);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });

                        // view is the ImageView handed to displayImage, which is why this cast
                        // holds.
                        ImageView imageView = (ImageView) view;
                        resizeToFit(imageView, loadedImage);
                    }
                });
            } else {
                // decodeFile returns null for an unreadable path; then the photo stays empty and
                // only the progress bar is hidden.
                Bitmap bitmap = BitmapFactory.decodeFile(current.getThumbUrl());
                if (bitmap != null) resizeToFit(holder.photo, bitmap);
                pBar.setVisibility(View.GONE);
            }

            try {
                Date dateFormat = sdf.parse(current.getDateSent());
                holder.messageTime.setText(timeFormat.format(dateFormat));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (viewType == OTHER_MESSAGE) {
            holder.name.setText(current.getSourceUserName());
            holder.invisName.setText(current.getSourceUserName());
            holder.innerInvisName.setText(current.getSourceUserName());
            holder.message.setText(current.getMessage());

            try {
                Date dateFormat = sdf.parse(current.getDateSent());
                holder.messageTime.setText(timeFormat.format(dateFormat));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (viewType == OTHER_PHOTO) {
            holder.name.setText(current.getSourceUserName());
            holder.invisName.setText(current.getSourceUserName());
            holder.innerInvisName.setText(current.getSourceUserName());

            final ImageView photo = holder.photo;
            // Unlike own photos, the tap handler is set before loading starts, so a tap opens the
            // viewer whether or not the thumbnail has loaded.
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    List<String> photos = ((MyClientChatActivity) context).photoUrl;
                    bundle.putStringArrayList("photosUrl", (ArrayList<String>) photos);

                    //The current thumbnail images position in that page
                    for (int i = ((MyClientChatActivity) context).photoUrl.size() - 1; i >= 0; i--) {
                        if (((MyClientChatActivity) context).photoUrl.get(i).equals(current.getPhotoUrl())) {
                            bundle.putInt("currentPos", i);
                        }
                    }

                    Intent intent = new Intent(context, MyClientChatShowImageActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            try {
                Date dateFormat = sdf.parse(current.getDateSent());
                holder.messageTime.setText(timeFormat.format(dateFormat));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            final ProgressBar pBar = holder.pBar;
            // Other people's thumbnails go straight to the loader with no http check.
            imageLoader.displayImage(current.getThumbUrl(), holder.photo, Constants.options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    pBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    pBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    pBar.setVisibility(View.GONE);
                    ImageView imageView = (ImageView) view;
                    resizeToFit(imageView, loadedImage);
                }
            });
        } else if (viewType == DATE) {
            // Date rows show dateSent as stored, without parsing.
            holder.date.setText(current.getDateSent());
        }

        return convertView;
    }

    /**
     * Scales a bitmap to the screen width divided by 2.5 while keeping its aspect ratio: on a
     * 1080-pixel-wide screen an 800x600 bitmap has ratio 1.333, so it becomes 432x324. The screen
     * size comes from the context's window, so the context must be an Activity.
     */
    private void resizeToFit(ImageView imageView, Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float aspectRatio = ((float) bitmapWidth / (float) bitmapHeight);
        int targetWidth, targetHeight;

        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        targetWidth = (int) (width / 2.5);
        targetHeight = (int) ((float) targetWidth / aspectRatio);

        // The scaled copy is what the view shows; the bitmap passed in is left as it is.
        Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        imageView.setImageBitmap(bitmapScaled);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // No type is pinned, so no row sticks at the top of the list.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        SsmMessagesPO po = this.objects.get(position);

        // A message without a sender id is a date divider; this check has to come before the
        // equals call below, which would otherwise be called on a null id.
        if (StringUtil.isNullOrEmpty(po.getSourceUserEncryptedId())) {
            return DATE;
        }

        // A sender equal to the activity's encryptedUserId means the current user; a non-empty
        // photo URL then picks the photo layout over the text one.
        if (po.getSourceUserEncryptedId().equals(((MyClientChatActivity) context).encryptedUserId)) {
            if (StringUtil.isNullOrEmpty(po.getPhotoUrl())) {
                // own message
                return OWN_MESSAGE;
            } else {
                // own photo
                return OWN_PHOTO;
            }
        } else {
            if (StringUtil.isNullOrEmpty(po.getPhotoUrl())) {
                // other message
                return OTHER_MESSAGE;
            } else {
                // other photo
                return OTHER_PHOTO;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Has to stay one above the largest type code, DATE at 4.
        return 5;
    }

    /**
     * Fields a layout does not use stay null, so getView touches only the ones its viewType
     * filled.
     */
    static class RecordHolder {
        TextView message, messageTime;
        ProgressBar pBar;
        ImageView photo;
        TextView invisName, innerInvisName, name;
        TextView date;
    }
}
