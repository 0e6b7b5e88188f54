/*
 * Acts as one row of the menu list and reacts to the WearableListView's centering animation. The
 * list drives a proximity value between 1 and 1.6 through setScalingAnimatorValue, which scales
 * the circle. The scale-up and scale-down callbacks switch the row between its focused look, with
 * an opaque title and white circle, and its neighbour look, with a half-transparent title and
 * green circle.
 */
package it.dramerex.wearbuddy.ui.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dramerex.wearbuddy.R;

public class MainListViewItemLayout extends LinearLayout implements WearableListView.Item {
    private final float nextItemTitleTextAlpha = 0.5f;

    /**
     * Both colors are resolved once in the constructor and reused by every scale callback.
     */
    private final int nextItemCircleColor;
    private final int selectedItemCircleColor;

    /**
     * Looked up in onFinishInflate, so the layout must contain views with the ids itemCircle and
     * itemTitle before any scaling callback runs.
     */
    private ImageView itemCircle;
    private TextView itemTitle;
    /**
     * Last value set by the animator; it stays at 0 until the list first sets it.
     */
    private float scale;

    public MainListViewItemLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MainListViewItemLayout(Context context) {
        this(context, null);
    }

    public MainListViewItemLayout(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        Resources resources = getResources();
        nextItemCircleColor = resources.getColor(R.color.wearbuddy_green_nextitemcircle);
        selectedItemCircleColor = resources.getColor(R.color.white);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemCircle = (ImageView) findViewById(R.id.itemCircle);
        itemTitle = (TextView) findViewById(R.id.itemTitle);
    }

    @Override
    public float getProximityMinValue() {
        return 1f;
    }

    @Override
    public float getProximityMaxValue() {
        return 1.6f;
    }

    @Override
    public float getCurrentProximityValue() {
        return this.scale;
    }

    @Override
    public void setScalingAnimatorValue(float value) {
        this.scale = value;
        itemCircle.setScaleX(value);
        itemCircle.setScaleY(value);
    }

    @Override
    public void onScaleUpStart() {
        itemTitle.setAlpha(1f);
        // The circle's drawable must be a GradientDrawable or this cast throws; setColor recolors
        // that drawable.
        GradientDrawable circleBackground = (GradientDrawable) itemCircle.getDrawable();
        circleBackground.setColor(selectedItemCircleColor);
    }

    @Override
    public void onScaleDownStart() {
        itemTitle.setAlpha(nextItemTitleTextAlpha);
        GradientDrawable circleBackground = (GradientDrawable) itemCircle.getDrawable();
        circleBackground.setColor(nextItemCircleColor);
    }
}
