/*
 * Intro screen for buying drone credits. It keeps the "page" extra and forwards it unchanged to
 * XDroneBookViewSampleActivity when the sample button is tapped. The back icon and the back key
 * both close the screen.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class XDroneIntroActivity extends BaseActivity{

    private ImageView imageViewBack;
    private Button btnViewSample;
    private String checkString = "";

    @Override
    int getRootLayout() {
        return R.layout.activity_book_xdrone_intro_page;
    }

    @Override
    void getParametersFromIntent() {
        // Stays null when the caller passes no "page" extra, and that null is forwarded as is.
        checkString = getIntent().getStringExtra("page");
    }

    @Override
    void setViews() {
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        btnViewSample = (Button) findViewById(R.id.btnViewSample);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        btnViewSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sampleDrone = new Intent(XDroneIntroActivity.this, XDroneBookViewSampleActivity.class);
                sampleDrone.putExtra("page", checkString);
                startActivity(sampleDrone);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
