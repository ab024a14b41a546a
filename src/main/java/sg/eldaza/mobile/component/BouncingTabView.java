package sg.eldaza.mobile.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import sg.eldaza.mobile.activity.R;

/**
 * Tab that slides sideways with a bounce when selected and reports each state change to the
 * hosting context.
 */
public class BouncingTabView extends RelativeLayout implements View.OnTouchListener, Animation.AnimationListener {

    //boolean used to determine the selected state of the tab
    public boolean selected=false;
    //reference to the delegate object for the tab
    BoucingTabDelegate delegate = null;
    //boolean for determining if the tab view is animating
    boolean isAnimating = false;
    //amount of movement to apply to the view
    public int moveVariable = 0;
    //reference to the BouncingTabView
    private BouncingTabView tabView = this;
    private int originalImageRes;
    private int onClickImageRes;

    //=== Constructors === 
    public BouncingTabView(Context context) {
        this(context, null, 0);
    }

    public BouncingTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must implement BoucingTabDelegate, or the cast throws ClassCastException.
     */
    public BouncingTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //set the class as the onTouch listener
        this.setOnTouchListener(this);
        //hold an internal reference to the delegate, which is the hosting context
        delegate = (BoucingTabDelegate) context;

        //figure out the amount of movement we should apply
        String moveVar = context.getString(R.string.tabmovement);
        // R.string.tabmovement must hold a plain integer, or parseInt throws
        // NumberFormatException. The value is in dp. At density 2.0, a value of 20 moves the tab
        // 40 px.
        this.moveVariable = Integer.parseInt(moveVar);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BouncingTabWidget);
        // Index 1 is the selected image and index 0 the normal one. A missing value gives 0, which
        // leaves no background.
        this.onClickImageRes = a.getResourceId(1, 0);
        this.originalImageRes = a.getResourceId(0, 0);
        this.setBackgroundResource(originalImageRes);
        a.recycle();

    }


    /*
     * Animation entry point
     * push this widget out
     */
    public void moveOut() {
        // Guards stop a second animation while one runs. selected is set before the animation
        // starts, so onAnimationEnd reports the new state.
        if (!selected && !isAnimating) {
            delegate.disableTouches(tabView);

            //indicate transition animation start.
            isAnimating = true;
            //indicate that the tab is selected
            this.selected = true;

            //We need to get the display density in order to adjust for pixel variance on the device
            float density = getContext().getResources().getDisplayMetrics().density;
            //create the translation animation
            Animation animation = new TranslateAnimation(0, moveVariable * density, 0, 0);
            //apply an interpolator
            animation.setInterpolator(new BounceInterpolator());
            // Both directions take 500 ms.
            animation.setDuration(500);
            //set the fill to true
            animation.setFillEnabled(true);
            //add listener so we know when the transition ends
            animation.setAnimationListener(this);
            //start the animation
            this.startAnimation(animation);
        }
    }


    /*
     * Animation entry point
     * pull this widget in
     */
    public void moveIn() {
        // Mirror of moveOut(): the same distance in the negative direction. It only acts on a
        // selected tab that is not animating.
        if (selected && !isAnimating) {
            delegate.disableTouches(tabView);

            //indicate transition animation start.
            isAnimating = true;
            //indicate that the tab is not selected
            this.selected = false;

            //We need to get the display density in order to adjust for pixel variance on the device
            float density = getContext().getResources().getDisplayMetrics().density;
            //create the translation animation
            Animation animation = new TranslateAnimation(0, moveVariable * (-1) * density, 0, 0);
            //apply an interpolator
            animation.setInterpolator(new BounceInterpolator());
            animation.setDuration(500);
            //set the fill to true
            animation.setFillEnabled(true);
            //add listener so we know when the transition ends
            animation.setAnimationListener(this);
            //start the animation
            this.startAnimation(animation);
        }
    }

    //capture onTouch event
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();
        // Masking drops the pointer-index bits so multi-touch up events still match ACTION_UP.
        int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {

            // Only lifting a finger on an unselected tab moves it out. Nothing here moves a
            // selected tab back in.
            case MotionEvent.ACTION_UP:
                if (!selected) {
                    moveOut();
                }
                break;
        }
        // Consumes every event so the tab receives the whole gesture. Click listeners on it never
        // fire.
        return true;
    }


    //Animation listener implementation

    @Override
    public void onAnimationEnd(Animation animation) {
        //clear animation flag
        isAnimating = false;

        //signal to the delegate
        if (selected) {
            // The selected image goes with turnOn and the original image with turnOff.
            delegate.turnOn(this, onClickImageRes);
        } else {
            delegate.turnOff(this, originalImageRes);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Called at the start of both the out and in animations.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        //signal to the delegate
        delegate.stateWillChange(this);
    }


    //accessor for the clicked background resource id
    public int getOnClickImageRes() {
        return onClickImageRes;
    }
}
