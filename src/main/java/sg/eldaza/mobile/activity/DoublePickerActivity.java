/*
 * Lets the user pick a pair of entries, usually a min and a max, from two NumberPickers and
 * returns the chosen keys and labels to the caller. onCreate reads four string arrays and the
 * isMeasurement flag from the intent, then setViews binds them to the pickers. Each picker's value
 * is an index shared by its label array and key array. On Done, the title bar turns the two
 * indices into the key1, key2, value1 and value2 result extras and finishes.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import sg.com.evnefen.xvaluewidget.infra.UIUtil;
import sg.eldaza.mobile.component.TitleBar2;

public class DoublePickerActivity extends Activity {

    NumberPicker picker1;
    NumberPicker picker2;
    String[] picker1Value;
    String[] picker2Value;
    String[] picker1Key;
    String[] picker2Key;
    /**
     * When true, Done rejects a first index above the second and the headers read Min and Max;
     * when false, the headers are blank and no order check runs.
     */
    Boolean isMeasurement = true;
    TitleBar2 titlebar2;
    TextView textViewMin, textViewMax;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.double_picker_layout);
        getParametersFromIntent();
        setViews();
    }

    /**
     * Done reads the key arrays with the picker positions, so each key array needs at least as
     * many entries as its label array.
     */
    void getParametersFromIntent(){
        picker1Value = getIntent().getStringArrayExtra("picker1Value");
        picker2Value = getIntent().getStringArrayExtra("picker2Value");
        picker1Key = getIntent().getStringArrayExtra("picker1Key");
        picker2Key = getIntent().getStringArrayExtra("picker2Key");
        isMeasurement = getIntent().getBooleanExtra("isMeasurement", true);
    }

    void setViews(){
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //setting the screen orientation to fixed portrait mode to prevent screen rotation.
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the screen width and is
        // only as tall as its content.
        getWindow().setLayout(-1, -2);

        textViewMin = (TextView) findViewById(R.id.textViewMin);
        textViewMax = (TextView) findViewById(R.id.textViewMax);

        picker1 = (NumberPicker) findViewById(R.id.picker1_advanced_search);
        picker2 = (NumberPicker) findViewById(R.id.picker2_advanced_search);

		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values are scrolled and not typed.
		picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
       
        picker1.setMinValue(0);
        picker1.setMaxValue(picker1Value.length - 1);

         picker2.setMinValue(0);
        picker2.setMaxValue(picker2Value.length - 1);

        picker1.setDisplayedValues(picker1Value);
        picker2.setDisplayedValues(picker2Value);
        picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Index 0 on the second picker is exempt; otherwise moving it below the first
                // snaps it back, e.g. with picker1 at 2, scrolling picker2 to 1 resets it to 2.
                if(picker2.getValue()>0){
                    System.out.println("in the value Change "+picker2.getValue() );
                    if(picker2.getValue()< picker1.getValue()){
                        picker2.setValue(picker1.getValue());
                    }
                }

            }
        });

        titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
        titlebar2.setActionText(getResources().getString(R.string.done));
        titlebar2.setTitle(getIntent().getStringExtra("title"));
        titlebar2.setActionHandler(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order check is skipped when either picker is at index 0; with picker1 at 3
                // and picker2 at 1, the alert shows and the activity stays open only when
                // isMeasurement is true.
                if (picker1.getValue() != 0 && picker2.getValue() != 0) {
                    if (picker1.getValue() > picker2.getValue() && isMeasurement) {
                        UIUtil.getAlertDialog(DoublePickerActivity.this, null, "Max value must be greater than min value").show();
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("key1",picker1Key[picker1.getValue()]);
                intent.putExtra("key2",picker2Key[picker2.getValue()]);
                intent.putExtra("value1",picker1Value[picker1.getValue()]);
                intent.putExtra("value2",picker2Value[picker2.getValue()]);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        if(!isMeasurement){
            textViewMin.setText("");
            textViewMax.setText("");
        }else{
            textViewMin.setText("Min");
            textViewMax.setText("Max");
        }

    }
    @Override
    protected void onPause(){
        try {
            // On API 27 and above the portrait lock is re-applied on every pause and resume; an
            // exception from the lock or the super call is printed and not rethrown.
            if (Build.VERSION.SDK_INT >= 27) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            super.onPause();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume(){
        try{
            if(Build.VERSION.SDK_INT>=27){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            super.onResume();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
