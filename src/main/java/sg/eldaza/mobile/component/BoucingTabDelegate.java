/*
 * Callbacks a tab's host implements; BouncingTabView casts its Context to this type and reports
 * animation start, on/off images and touch blocking.
 */
package sg.eldaza.mobile.component;

import android.os.Bundle;
import android.view.View;

public interface BoucingTabDelegate {
    public void onCreate(Bundle savedInstance);
    public void stateWillChange(View tab);
    public void turnOff(View tab, int imageResource);
    public void turnOn(View tab, int imageResource);
    public void enableTouches(View tab);
    public void disableTouches(View tab);
}
