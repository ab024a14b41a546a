/*
 * A full-screen gallery for a listing's photos. The photo list arrives as a JSON intent extra and
 * Gson turns it into PhotoPO objects. An adapter renders each photo as a fit-centred ImageView
 * loaded through ImageLoader. Selecting an item updates the caption and a 1-based "n / total"
 * counter. An optional position extra picks the starting photo.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.ImageLoader;

public class ViewListingBigPhotosActivity extends BaseActivity {

    private List<PhotoPO> photos;
    private Gallery galleryPhotos;
    private TextView textViewDescription;
    private TextView textViewIndex;
    private BaseAdapter adapter;
    private String position;
    private ImageLoader imageLoader = new ImageLoader(this);

    @Override
    void getParametersFromIntent() {
        // The anonymous TypeToken keeps the generic List<PhotoPO> type so Gson builds PhotoPO
        // elements. A missing extra makes Gson return null, which getCount turns into an empty
        // gallery.
        photos = new Gson().fromJson(getIntent().getStringExtra("photos"), new TypeToken<List<PhotoPO>>() {
        }.getType());
        position = getIntent().getStringExtra("position");
    }

    @Override
    void setViews() {
        textViewDescription = (TextView) findViewById(R.id.textView_description);
        // Both texts stay blank until the first selection event fills them.
        textViewDescription.setText(null);
        textViewIndex = (TextView) findViewById(R.id.textView_index);
        textViewIndex.setText(null);
        galleryPhotos = ((Gallery) findViewById(R.id.gallery_photos));

        adapter = new SimpleBaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new ImageView is built only when no view is recycled, so the layout params and
                // scale type are set once per view.
                if (convertView == null) {
                    ImageView imageViewListingPhoto = new ImageView(ViewListingBigPhotosActivity.this);
                    convertView = imageViewListingPhoto;
                    convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
                    imageViewListingPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                PhotoPO po = photos.get(position);
                ImageView imageViewListingPhoto = (ImageView) convertView;
                // Cancels any load still pending for a recycled view, so an image from its earlier
                // position cannot land in it after the new one.
                imageLoader.cancelLoadImage(imageViewListingPhoto);
                // A URL containing "http" anywhere is kept; otherwise the base URL is prepended.
                // Spaces then become %20, so "/p/a b.jpg" turns into the base URL followed by
                // "/p/a%20b.jpg".
                String photoUrl = po.getUrl().contains("http")? po.getUrl():
                        PackageUtil.getBaseUrl(ViewListingBigPhotosActivity.this) + po.getUrl();
                imageLoader.DisplayImage(photoUrl.replaceAll(" ", "%20"), imageViewListingPhoto);

                return convertView;
            }

            @Override
            public int getCount() {
                return photos == null ? 0 : photos.size();
            }
        };
        galleryPhotos.setAdapter(adapter);

        galleryPhotos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PhotoPO photo = photos.get(position);
                if (!StringUtil.isNullOrEmpty(photo.getCaption())) {
                    textViewDescription.setText(photo.getCaption());
                    textViewDescription.setVisibility(View.VISIBLE);
                } else {
                    textViewDescription.setText(null);
                    textViewDescription.setVisibility(View.GONE);
                }
                // The position is 0-based, so the third of five photos shows "3 / 5".
                textViewIndex.setText((position + 1) + " / " + photos.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The extra is a decimal index string; if it is absent or empty, the gallery opens at its
        // default first item.
        if (!StringUtil.isNullOrEmpty(position)) {
            galleryPhotos.setSelection(Integer.parseInt(position));
        }

        refreshViews();
    }

    private void refreshViews() {
    }

    @Override
    int getRootLayout() {
        return R.layout.view_listing_big_photos;
    }
}
