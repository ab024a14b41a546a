/*
 * Turns the compass image to match the device's heading, worked out from accelerometer and
 * magnetic-field readings. setViews sizes the compass, looks up both sensors and warns when either
 * is missing. onResume registers this activity for both sensors and onPause unregisters it, so
 * readings arrive only while the screen is in front. Each event stores its sensor's latest three
 * values, the two stored vectors give a rotation matrix and an azimuth, and the image is animated
 * from the previous heading to the new one.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import sg.eldaza.mobile.common.UIUtil;

public class FengShuiActivity extends BaseActivity implements SensorEventListener {

    private ImageView imageViewCompass;

    private SensorManager sensorManager;
    private Sensor sensorAccelerometer;
    private Sensor sensorMagneticField;
    /**
     * Latest reading from each sensor. Both start at zero and are filled as events arrive, so each
     * heading pairs one sensor's new values with the other's last ones.
     */
    private float[] valuesAccelerometer = new float[3];
    private float[] valuesMagneticField = new float[3];

    /**
     * Output buffers reused on every event: the rotation and inclination matrices, then azimuth,
     * pitch and roll in radians.
     */
    private float[] matrixR = new float[9];
    private float[] matrixI = new float[9];
    private float[] matrixValues = new float[3];

    /**
     * Azimuth in radians of the last applied rotation; the next animation starts from it.
     */
    private float anglePrevious = 0;

    @Override
    public int getRootLayout() {
        return R.layout.feng_shui;
    }

    @Override
    public void getParametersFromIntent() {

    }

    @Override
    public void setViews() {
        findViewById(R.id.imageView_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FengShuiActivity.this, FengShuiInfoActivity.class));
            }
        });
        findViewById(R.id.fengshui_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageViewCompass = (ImageView) findViewById(R.id.imageView_compass);
        // Scales the compass's parent to 0.7 times the width ratio UIUtil computes against 320.
        UIUtil.adjustViewSize(((ViewGroup)imageViewCompass.getParent()), 0.7f * (UIUtil.getWidthRatio(this, 320f)));

        if (this.sensorManager == null) {
            this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        this.sensorAccelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.sensorMagneticField = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // A missing sensor only shows the alert; the activity stays open.
        if (this.sensorAccelerometer == null || this.sensorMagneticField == null) {
            showAlertDialog(getString(R.string.app_name), getString(R.string.deviceDoesNotSupport));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.sensorManager == null) {
            this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        this.sensorManager.registerListener(this, this.sensorAccelerometer, 3);
        this.sensorManager.registerListener(this, this.sensorMagneticField, 3);

    }

    @Override
    protected void onPause() {
        this.sensorManager.unregisterListener(this, this.sensorAccelerometer);
        this.sensorManager.unregisterListener(this, this.sensorMagneticField);
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Values are copied rather than kept as a reference because the rotation needs the newest
        // reading of both sensors, while each event carries only one.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER: {
                for (int i = 0; i < 3; i++) {
                    this.valuesAccelerometer[i] = event.values[i];
                }
            }
            break;
            case Sensor.TYPE_MAGNETIC_FIELD: {
                for (int i = 0; i < 3; i++) {
                    this.valuesMagneticField[i] = event.values[i];
                }
            }
            break;
            default:
                break;
        }
        // getRotationMatrix returns false when the readings can't give a matrix, for example while
        // the accelerometer vector is still zero. In that case the compass is left as it is.
        if (SensorManager.getRotationMatrix(this.matrixR, this.matrixI,
                this.valuesAccelerometer, this.valuesMagneticField)) {
            SensorManager.getOrientation(this.matrixR, this.matrixValues);

            // Azimuth runs from -π to π radians, with 0 meaning the device points at magnetic
            // north.
            float angleCurrent = this.matrixValues[0];
            // An unchanged heading skips the animation, so no new one is built for an event that
            // would not move the dial.
            if (this.anglePrevious != angleCurrent) {

                // Angles are negated so the dial turns against the device and its north stays put,
                // pivoting on the image centre; at azimuth 0.5 rad (about 28.6°) the image rotates
                // to about -28.6°.
                RotateAnimation animation = new RotateAnimation(
                        (float) Math.toDegrees(-this.anglePrevious),
                        (float) Math.toDegrees(-angleCurrent),
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);

                // A 25 ms duration keeps up with the event rate, and fillAfter holds the final
                // angle so the next animation starts where this one ended.
                animation.setDuration(25L);
                animation.setFillAfter(true);
                this.imageViewCompass.startAnimation(animation);

                this.anglePrevious = angleCurrent;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
