/*
 * Shows a NumberPicker over the string array passed in the intent and returns the chosen display
 * value and the key at the same index as its result. Callers pass pickerValue, pickerKey, an
 * optional selectedKey and a title. The orientation is locked to portrait at different lifecycle
 * points depending on the Android version.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.NumberPicker;

import sg.eldaza.mobile.component.TitleBar2;

public class SinglePickerActivity extends Activity {
    TitleBar2 titlebar2;
    NumberPicker picker;
    String[] pickerValue;
    String[] pickerKey;
    /**
     * Holds a picker index as a decimal string, not a key from pickerKey.
     */
    String selectedKey = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_picker_layout);
        getParametersFromIntent();
        setViews();
    }

    void getParametersFromIntent() {
        pickerValue = getIntent().getStringArrayExtra("pickerValue");
        pickerKey = getIntent().getStringArrayExtra("pickerKey");
        Bundle bb = getIntent().getExtras();
        if (bb != null && bb.containsKey("selectedKey")) {
            selectedKey = getIntent().getStringExtra("selectedKey");
        }
    }

    void setViews() {
        try {
            // Portrait is requested here only below Android O. On O_MR1 and later it is requested
            // in onPause and onResume instead, so API level 26 gets neither request.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            picker = (NumberPicker) findViewById(R.id.picker_advanced_search);
            picker.setMinValue(0);
            // An empty pickerValue makes the max -1, which NumberPicker rejects. The exception is
            // caught below, and the rest of the setup is skipped.
            picker.setMaxValue(pickerValue.length - 1);
            picker.setDisplayedValues(pickerValue);
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            boolean keyCheck = selectedKey != null;
            if (keyCheck && !selectedKey.isEmpty()) {
                // selectedKey is read as an index, so "2" selects the third value. Non-numeric
                // text throws, and the outer catch then skips the title bar setup.
                picker.setValue(Integer.parseInt(selectedKey));
            }
            titlebar2 = findViewById(R.id.titlebar2);
            titlebar2.setActionText(getResources().getString(R.string.done));
            titlebar2.setTitle(getIntent().getStringExtra("title"));
            titlebar2.setActionHandler(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Value and key are both taken at the picker's index, so pickerKey must be at
                    // least as long as pickerValue.
                    intent.putExtra("value", pickerValue[picker.getValue()]);
                    intent.putExtra("key", pickerKey[picker.getValue()]);
                    setResult(RESULT_OK, intent);

                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Exceptions from the orientation request or the superclass call are printed and not
        // rethrown.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
