/*
 * Shows the feng shui explanation, rendered from HTML in a string resource, and stretches the
 * illustration to the screen width while keeping its aspect ratio.
 */
package sg.eldaza.mobile.activity;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FengShuiInfoActivity extends BaseActivity {
    @Override
    int getRootLayout() {
        return R.layout.feng_shui_info;
    }

    @Override
    void getParametersFromIntent() {

    }

    @Override
    void setViews() {
        ImageView imageView = (ImageView) findViewById(R.id.imageView_info);
        TextView textViewExplanation = (TextView) findViewById(R.id.textView_explanation);
        textViewExplanation.setText(Html.fromHtml(getString(R.string.fengShuiInfo_explanation)));

        changeImageSize(imageView);
        findViewById(R.id.fengshui_info_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Measures the image with 0 specs (UNSPECIFIED) to get its natural size, then sets height to
     * oldHeight divided by oldWidth/width. A 400×300 image on a 1080 px screen gets a ratio of
     * about 0.37 and a height of 810.
     */
    private void changeImageSize(ImageView imageView){
        float width = getWindowManager().getDefaultDisplay().getWidth();
        imageView.measure(0, 0);
        float oldWidth = imageView.getMeasuredWidth();
        float oldHeight = imageView.getMeasuredHeight();
        //adjust the layout params so that view will get the size you want.
        imageView.getLayoutParams().width = (int)width; //this is in pixels, so change to dps if necessary!

        imageView.getLayoutParams().height = (int)(oldHeight / (oldWidth/width));
    }
}
