/*
 * Supplies a Gallery with one ImageView per bitmap in the caller's list, each fitted to the center
 * at wrap-content size over a background resource. The constructor reads that background once from
 * the Gallery1 styled attributes, so it needs a themed context. After that, getView reuses a
 * recycled image view when one is passed and rebinds the bitmap, scaling, layout params and
 * background on every call.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import sg.eldaza.mobile.activity.R;

/**
 * custom BaseAdapter for an image gallery showing bitmaps
 */
public class AgentConnectGalleryShowBigPhotoAdapter extends BaseAdapter {

        private Context        context;
        private List<Bitmap>   listBitmap;
        private int            mGalleryItemBackground;

        public AgentConnectGalleryShowBigPhotoAdapter(Context context, List<Bitmap> listBitmap) {
                this.context            = context;
                this.listBitmap         = listBitmap;
                TypedArray a            = context.obtainStyledAttributes(R.styleable.Gallery1);
                // Index 0 of the Gallery1 attribute set is read with a default of 0; a background
                // resource of 0 leaves the item with no background.
                mGalleryItemBackground  = a.getResourceId(0, 0);
                // The TypedArray is released right after the single read and must not be touched
                // again.
                a.recycle();
        }

        public int getCount() {
                return this.listBitmap.size();
        }

        public Object getItem(int position) {
                // Returns the boxed position, not the bitmap, so a caller that needs the bitmap
                // must index listBitmap itself.
                return position;
        }

        public long getItemId(int position) {
                return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

                ImageView imageView;
                if (convertView == null) {
                        imageView = new ImageView(context);
                }
                else {
                        // A recycled view can be cast safely because this adapter only ever
                        // creates ImageViews.
                        imageView = (ImageView) convertView;
                }

                imageView.setImageBitmap(this.listBitmap.get(position));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setAdjustViewBounds(true);
                // Layout params are set again on reused views too, so every item ends up with the
                // same wrap-content size.
                imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,Gallery.LayoutParams.WRAP_CONTENT));
                imageView.setBackgroundResource(mGalleryItemBackground);

                return imageView;
        }

}
