/*
 * Full-screen swipeable viewer for floor plan images with a caption per page. onCreate parses the
 * floor plan JSON held by StorageUtil into one page list, ordered site maps, then elevation
 * charts, then floor plan photos. It then opens the pager at the index passed as
 * FLOOR_PLAN_SELECTED, which defaults to 0. The inner pager adapter builds a zoomable PhotoView
 * per page and loads its image. It sets the caption through showBlockNo both when a page is built
 * and when it becomes the visible one. The close button ends the activity.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.StorageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.HackyViewPager;
import sg.eldaza.mobile.domain.FloorPlanPhotoPO;
import sg.eldaza.mobile.image.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class FloorPlanBigPhotoActivity extends Activity {

    FloorPlanActivity floorPlanActivity = new FloorPlanActivity();
    private ViewPager mViewPager;
    private Button btnClose;
    private TextView textViewBlkInfo;
    private int floorPlanSelected;
    /**
     * Read by the pager adapter for both page count and content, so it must be filled before the
     * adapter is set.
     */
    private List<FloorPlanPhotoPO> selectedFloorPlanPhotos = new ArrayList<>();
    private String floor_plan_string;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor_plan_big_photo);
        mViewPager = (HackyViewPager) findViewById(R.id.imageViewFlooPlanPhotoPager);
        btnClose = (Button) findViewById(R.id.btnClose);
        textViewBlkInfo = (TextView) findViewById(R.id.textViewBlockDetail);


        floor_plan_string = StorageUtil.getFloorPlanData();
        // Used as an index into the combined list, where site maps and elevation charts come
        // before floor plan photos.
        floorPlanSelected = getIntent().getIntExtra("FLOOR_PLAN_SELECTED", 0);
        // A JSONException is only logged. Pages added before the failing key stay in the list, and
        // the list stays empty unless the stored string parses as JSON.
        try {
            JSONObject floor_plan_json = new JSONObject(floor_plan_string);


            // Starts empty so pages are only those parsed from this stored string.
            selectedFloorPlanPhotos = new ArrayList<>();
            Type type = new TypeToken<List<FloorPlanPhotoPO>>() {
            }.getType();

            // Each site map or elevation chart URL becomes its own page wrapped with a fixed
            // label, since these arrays hold plain strings rather than photo objects.
            if (floor_plan_json.has("siteMaps")) {
                Type t = new TypeToken<List<String>>() {
                }.getType();
                List<String> maps = new Gson().fromJson(floor_plan_json.getString("siteMaps"), t);
                for (String url : maps) {
                    FloorPlanPhotoPO po = new FloorPlanPhotoPO(url, " SiteMap", "");
                    selectedFloorPlanPhotos.add(po);
                }
            }

            if (floor_plan_json.has("elevationCharts")) {
                Type t = new TypeToken<List<String>>() {
                }.getType();
                List<String> maps = new Gson().fromJson(floor_plan_json.getString("elevationCharts"), t);
                for (String url : maps) {
                    FloorPlanPhotoPO po = new FloorPlanPhotoPO(url, "Elevation Chart", "");
                    selectedFloorPlanPhotos.add(po);
                }
            }

            if (floor_plan_json.has("floorPlanPhotos")) {
                // Floor plan photos are full objects in the JSON, so Gson maps them straight to
                // FloorPlanPhotoPO.
                List<FloorPlanPhotoPO> floorPlanPhotos = new Gson().fromJson(floor_plan_json.getString("floorPlanPhotos"), type);
                selectedFloorPlanPhotos.addAll(floorPlanPhotos);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Set after the list is built, so getCount reflects every parsed page.
        mViewPager.setAdapter(new SamplePagerAdapter(this));
        // ViewPager clamps an out-of-range index to the last page, so a bad extra does not crash
        // here.
        mViewPager.setCurrentItem(floorPlanSelected);

    }

    public class SamplePagerAdapter extends PagerAdapter {
        ImageLoader imageLoader;

        public SamplePagerAdapter(Context c) {
            imageLoader = new ImageLoader(c);
        }

        @Override
        public int getCount() {
            return selectedFloorPlanPhotos.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new view per page; destroyItem removes it from the container when the pager drops
            // the page.
            PhotoView photoView = new PhotoView(container.getContext());
            FloorPlanPhotoPO floorPlanPhoto = selectedFloorPlanPhotos.get(position);
            // Spaces in a URL are encoded before loading, e.g. "a b.jpg" becomes "a%20b.jpg". If
            // both fields are set, both loads target the same view.
            if (!StringUtil.isNullOrEmpty(floorPlanPhoto.siteMapOrElevationCharts)) {
                imageLoader.DisplayImage(floorPlanPhoto.siteMapOrElevationCharts.replace(" ", "%20"), photoView);
            }
            if (!StringUtil.isNullOrEmpty(floorPlanPhoto.url)) {
                imageLoader.DisplayImage(floorPlanPhoto.url.replace(" ", "%20"), photoView);
            }

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // The pager also builds neighbouring pages, so a neighbour's caption can land here;
            // setPrimaryItem sets it again for the page actually shown.
            showBlockNo(position, floorPlanPhoto);
            return photoView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            showBlockNo(position, selectedFloorPlanPhotos.get(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * A non-empty fileType is shown as is; otherwise the caption is built from block, floor, unit
     * and size. For example, blk "12", floor "05", unit "03", size "1200" and a unit floor plan id
     * give "Blk 12 #05-03 (1200) sqft". Without a unit it reads "Blk 12 Level 05".
     */
    public void showBlockNo(int position, FloorPlanPhotoPO floorPlanPhoto) {

        System.out.println("floor No big" + floorPlanPhoto.floorNo + " unit No " + floorPlanPhoto.unitNo);
        if (!StringUtil.isNullOrEmpty(floorPlanPhoto.fileType)) {
            textViewBlkInfo.setText(floorPlanPhoto.fileType);
        } else {
            String blkNo = "";
            if (!StringUtil.isNullOrEmpty(floorPlanPhoto.blk)) {
                blkNo = "Blk " + floorPlanPhoto.blk;
            }
            if (!StringUtil.isNullOrEmpty(floorPlanPhoto.floorNo)) {
                if (!StringUtil.isNullOrEmpty(floorPlanPhoto.unitNo)) {
                    blkNo += " #" + floorPlanPhoto.floorNo + "-" + floorPlanPhoto.unitNo;
                } else {
                    blkNo += " Level " + floorPlanPhoto.floorNo;
                }
            }
            // The size is only shown when one of the two ids tells its unit: sqft for the project
            // unit id, sqm for the HDB id, checked in that order.
            if (!StringUtil.isNullOrEmpty(floorPlanPhoto.size)) {
                if (!StringUtil.isNullOrEmpty(floorPlanPhoto.crunchResearchProjectPhotosUnitFloorplanId)) {
                    blkNo += " (" + floorPlanPhoto.size + ") sqft";
                } else if (!StringUtil.isNullOrEmpty(floorPlanPhoto.crunchResearchHdbFloorPlansId)) {
                    blkNo += " (" + floorPlanPhoto.size + ") sqm";
                }
            }

            textViewBlkInfo.setText(blkNo);

        }
    }
}
