package sg.eldaza.mobile.custom_interface;

import android.widget.TextView;

/**
 * Each page implements this: wire its top right action, load, refresh, validate and retitle.
 */
public interface PageDataViewHandler {

    // Page use to set the top right button and regsitered action listener
    public void setTopRightAction(TextView topRightAction);

    // refresh view from data
    public void refreshPage();

    //load data to view
    public void loadPage();

    public String validateData();

    public void overrideTitle();
}
