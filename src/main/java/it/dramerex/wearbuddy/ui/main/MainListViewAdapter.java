/*
 * Binds a list of title-and-int entries to the rows of a WearableListView, inflating one
 * mainlist_item layout per row and writing the entry's title into its itemTitle view. The adapter
 * holds the caller's list reference, so the item count and binding follow whatever that list
 * contains at the time.
 */
package it.dramerex.wearbuddy.ui.main;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import it.dramerex.wearbuddy.R;

import java.util.ArrayList;

public class MainListViewAdapter extends WearableListView.Adapter {
    private ArrayList<WearDataListItem> data;
    private final Context context;
    private final LayoutInflater inflater;

    public MainListViewAdapter(Context context, ArrayList<WearDataListItem> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent view; the list attaches the row itself.
        return new WearableListView.ViewHolder(inflater.inflate(R.layout.mainlist_item, null));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int position) {
        TextView itemTitle = (TextView) viewHolder.itemView.findViewById(R.id.itemTitle);
        itemTitle.setText(data.get(position).getTitle());
        // The tag records the bound position on the row view.
        viewHolder.itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Pairs a display title with an int that the constructor stores as the icon.
     */
    public static class WearDataListItem {
        private String title;
        private int icon;

        public WearDataListItem(String title, int iconId) {
            this.title = title;
            this.icon = iconId;
        }

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }
    }
}
