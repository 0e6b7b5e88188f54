/*
 * Stand-in for the Wear UI library's WearableListView, which no registry here serves: a vertical
 * ScrollView holding one row per adapter item, padded by half its height above and below so that
 * every row can scroll to the centre. The row nearest the centre is scaled up, the others down.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's WearableListView is a RecyclerView that recycles row views and animates the
 * scaling. This stub instead creates a view for every item up front and sets each proximity value
 * at once.
 */
public class WearableListView extends ScrollView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * This stub never calls it, while the library calls it when the empty area above the first
         * item is tapped.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        /**
         * This stub never calls onScrollStateChanged, which the library reports as scrolling goes
         * idle, drags or settles.
         */
        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface Item {
        float getProximityMinValue();

        float getProximityMaxValue();

        float getCurrentProximityValue();

        void setScalingAnimatorValue(float value);

        void onScaleUpStart();

        void onScaleDownStart();
    }

    public abstract static class Adapter {
        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();
    }

    public static class ViewHolder {
        public final View itemView;
        private int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }

    private final LinearLayout rows;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private ClickListener clickListener;
    private int centralPosition = -1;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setAdapter(Adapter adapter) {
        rows.removeAllViews();
        centralPosition = -1;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            final ViewHolder holder = adapter.onCreateViewHolder(rows, 0);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            holder.itemView.setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onClick(holder);
                }
            });
            rows.addView(holder.itemView);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int half = MeasureSpec.getSize(heightMeasureSpec) / 2;
        if (rows.getPaddingTop() != half) {
            rows.setPadding(0, half, 0, half);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateCentralPosition();
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        for (OnScrollListener listener : scrollListeners) {
            listener.onScroll(top - oldTop);
            listener.onAbsoluteScrollChange(top);
        }
        updateCentralPosition();
    }

    private void updateCentralPosition() {
        int centre = getScrollY() + getHeight() / 2;
        int nearest = -1;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            int distance = Math.abs(row.getTop() + row.getHeight() / 2 - centre);
            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        if (nearest == centralPosition) {
            return;
        }
        centralPosition = nearest;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof Item) {
                Item item = (Item) rows.getChildAt(i);
                if (i == nearest) {
                    item.onScaleUpStart();
                    item.setScalingAnimatorValue(item.getProximityMaxValue());
                } else {
                    item.onScaleDownStart();
                    item.setScalingAnimatorValue(item.getProximityMinValue());
                }
            }
        }
        for (OnScrollListener listener : scrollListeners) {
            listener.onCentralPositionChanged(nearest);
        }
    }
}
