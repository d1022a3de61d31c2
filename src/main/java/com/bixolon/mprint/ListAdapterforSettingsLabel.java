/*
 * Backs the label settings list with a static list of ListViewItem rows that the addItem overloads
 * build and getView draws. Of the type codes, getView inflates a layout only for
 * ITEM_VIEW_TYPE_2_TEXT, showing the item's title and detail. changeListDetail replaces one row's
 * detail and redraws, and removeAllListveiwItem empties the list.
 */
package com.bixolon.mprint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterforSettingsLabel extends BaseAdapter {

    //ViewType 구상
    public final static int ITEM_VIEW_TYPE_1_TEXT = 0;
    /**
     * Type codes stored on each ListViewItem; getItemViewType returns them unchanged and getView
     * switches on them.
     */
    public final static int ITEM_VIEW_TYPE_2_TEXT = 1;
    public final static int ITEM_VIEW_TYPE_PREVIEW_MODE = 3;
    public final static int ITEM_VIEW_TYPE_SELECT_PRINTER_TYPE = 4;
    public final static int ITEM_VIEW_TYPE_BRIGHTNESS = 5;

    /**
     * Shared by all instances because it is static; the constructor swaps in a new empty list for
     * everyone.
     */
    private static ArrayList<ListViewItem> listItemLabel;
    private Context mContext;
    private CompoundButton.OnCheckedChangeListener mChangeListener = null;

    private LayoutInflater mInflater;
    private ViewHolder holder = null;


    /**
     * The list starts empty, and addItem does not notify the ListView, so rows should be added
     * before the adapter is attached or followed by notifyDataSetChanged.
     */
    public ListAdapterforSettingsLabel(Context c) {
        mContext = c;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listItemLabel = new ArrayList<ListViewItem>();
    }

    @Override
    public int getCount() {
        return listItemLabel.size();
    }

    @Override
    public int getItemViewType(int position) {
        return listItemLabel.get(position).getType();
    }

    /**
     * Updates the detail text of the row at pos and triggers a redraw so a visible row picks up
     * the new text.
     */
    public void changeListDetail(int pos, String detail) {
        listItemLabel.get(pos).setDetails(detail);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ListViewItem item = listItemLabel.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case ITEM_VIEW_TYPE_1_TEXT:
                    break;
                // Inflates the title-and-detail layout, fills both texts from the item and tags
                // the view with its holder for reuse.
                case ITEM_VIEW_TYPE_2_TEXT:
                    convertView = mInflater.inflate(R.layout.listview_text_2, parent, false);
                    holder.textTitle = (TextView) convertView.findViewById(R.id.textView_title);
                    holder.textDetails = (TextView) convertView.findViewById(R.id.textView_detail);
                    holder.textTitle.setText(item.getTitle());
                    holder.textDetails.setText(item.getDetails());
                    convertView.setTag(holder);
                    break;
                case ITEM_VIEW_TYPE_PREVIEW_MODE:
                    break;
                case ITEM_VIEW_TYPE_SELECT_PRINTER_TYPE:
                    break;
                case ITEM_VIEW_TYPE_BRIGHTNESS:
                    break;
            }
        } else {
            // A reused view already holds its cached holder, so the title and detail are simply
            // rebound to this position's item.
            holder = (ViewHolder) convertView.getTag();
            holder.textTitle.setText(item.getTitle());
            holder.textDetails.setText(item.getDetails());
        }

        return convertView;
    }


    @Override
    public Object getItem(int position) {
        return listItemLabel.get(position);
    }

    /**
     * Caches one row's views; only textTitle and textDetails are filled by getView.
     */
    private static class ViewHolder {
        private TextView textTitle = null;
        private TextView textDetails = null;
        private Switch swPreview = null;
        private Switch swSelectPriterType = null;
        private ProgressBar progressBar = null;
    }

    /**
     * Removes the head entry count times, which empties the list without notifying the ListView.
     */
    public void removeAllListveiwItem() {
        int count = listItemLabel.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                listItemLabel.remove(0);
            }
        }
    }

    public void addItem(String title) {
        ListViewItem item = new ListViewItem();
        item.setType(ITEM_VIEW_TYPE_1_TEXT);
        item.setTitle(title);
        listItemLabel.add(item);
    }

    public void addItem(String title, String details) {
        ListViewItem item = new ListViewItem();
        item.setType(ITEM_VIEW_TYPE_2_TEXT);
        item.setTitle(title);
        item.setDetails(details);
        listItemLabel.add(item);
    }

    public void addItem(String title, String details, int itemType, int switchOn) {
        ListViewItem item = new ListViewItem();
        item.setType(itemType);
        item.setTitle(title);
        item.setDetails(details);
        item.setSwitch(switchOn);
        listItemLabel.add(item);

    }

    /**
     * Only ITEM_VIEW_TYPE_BRIGHTNESS sets the type and seekbar flag; other values leave type 0. No
     * detail is set, so getDetails returns null for this row.
     */
    public void addItem(String title, int seekbarOn, int itemType) {
        ListViewItem item = new ListViewItem();

        if (itemType == ITEM_VIEW_TYPE_BRIGHTNESS) {
            item.setType(ITEM_VIEW_TYPE_BRIGHTNESS);
            item.setSeekbar(seekbarOn);
        }

        item.setTitle(title);
        listItemLabel.add(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
