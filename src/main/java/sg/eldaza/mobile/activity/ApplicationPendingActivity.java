package sg.eldaza.mobile.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Pending to send the application to bank
 */
public class ApplicationPendingActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This only calls the superclass; no layout is set here.
        super.onCreate(savedInstanceState);

    }

}
