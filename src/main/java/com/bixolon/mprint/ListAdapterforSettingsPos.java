/*
 * Backs a settings list whose rows are ListViewItem entries kept in a static list and drawn by
 * type code. getView inflates a layout for only two types: ITEM_VIEW_TYPE_2_TEXT, with title and
 * detail from the item, and ITEM_VIEW_TYPE_BRIGHTNESS, with a title, a seek bar and a detail read
 * from the stored brightness setting. The brightness overload of addItem records the seek bar
 * value that getView applies each time a brightness row is bound. changeListDetail edits one row's
 * detail and redraws.
 */
package com.bixolon.mprint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bixolon.mprint.db.PrintSettingsManager;

import java.util.ArrayList;

public class ListAdapterforSettingsPos extends BaseAdapter {

    //ViewType 구상
    public final static int ITEM_VIEW_TYPE_1_TEXT = 0;
    public final static int ITEM_VIEW_TYPE_2_TEXT = 1;

    public final static int ITEM_VIEW_TYPE_PREVIEW_MODE = 3;
    public final static int ITEM_VIEW_TYPE_SELECT_PRINTER_TYPE = 4;

    public final static int ITEM_VIEW_TYPE_BRIGHTNESS = 5;
    /**
     * Type codes stored on each ListViewItem; the highest, 6, sets the view type count to 7.
     */
    public final static int ITEM_VIEW_TYPE_DITHERING = 6;

    /**
     * Static, so creating any instance replaces the list that earlier instances read.
     */
    private static ArrayList<ListViewItem> listItemPos;
    private Context mContext;

    private LayoutInflater mInflater;
    private ViewHolder holder = null;
    /**
     * A single progress value for every brightness row, 50 until the brightness addItem overload
     * replaces it; getView applies it on both inflation and reuse.
     */
    private int brightnessValue = 50;


    public ListAdapterforSettingsPos(Context c) {
        mContext = c;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listItemPos = new ArrayList<ListViewItem>();
    }

    @Override
    public int getCount() {
        return listItemPos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return listItemPos.get(position).getType();
    }

    /** The ITEM_VIEW_TYPE constants run from 0 to 6, so rows are recycled only within a type. */
    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_DITHERING + 1;
    }

    /**
     * Replaces the detail at pos and redraws, so visible rows rebind through the reuse branch of
     * getView.
     */
    public void changeListDetail(int pos, String detail) {
        listItemPos.get(pos).setDetails(detail);

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ListViewItem item = listItemPos.get(position);

        // No reusable view was supplied, so a layout matching the type is inflated and its views
        // cached in a new holder set as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case ITEM_VIEW_TYPE_1_TEXT:
                    break;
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
                    convertView = mInflater.inflate(R.layout.listview_text_1_seekbar, parent, false);
                    holder.textTitle = (TextView) convertView.findViewById(R.id.textView_title);
                    holder.textDetails = (TextView) convertView.findViewById(R.id.brightnessSetTxteView);
                    // The seek bar is found and cached so both this branch and the reuse branch
                    // can set its progress.
                    holder.brightnessBar = (SeekBar) convertView.findViewById(R.id.seekBar);

                    //받아온 값 저장
                    holder.brightnessBar.setProgress(brightnessValue);
                    holder.textTitle.setText(item.getTitle());
                    // On first inflation the detail shows the brightness stored in the settings
                    // database, not the item's detail text.
                    String szDetail = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_BRIGHTNESS);
                    holder.textDetails.setText(szDetail);
                    convertView.setTag(holder);
                    break;
                case ITEM_VIEW_TYPE_DITHERING:
                    break;
            }
        } else {
            // A reused row gets this item's title, progress and detail; a null detail becomes an
            // empty string so the row does not keep its previous text.
            holder = (ViewHolder) convertView.getTag();

            // Each field is checked because only the brightness layout fills brightnessBar.
            if (holder.textTitle != null)
                holder.textTitle.setText(item.getTitle());
            if (holder.brightnessBar != null)
                holder.brightnessBar.setProgress(brightnessValue);
            if (holder.textDetails != null)
                holder.textDetails.setText(item.getDetails() == null ? "" : item.getDetails());
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return listItemPos.get(position);
    }

    /**
     * Holds the views of one inflated row; fields that row's layout does not use stay null.
     */
    private static class ViewHolder {
        private TextView textTitle = null;
        private TextView textDetails = null;
        private Switch swPreview = null;
        private Switch swSelectPriterType = null;
        private SeekBar brightnessBar = null;
        private Switch swDithering = null;
    }

    /**
     * Removes the first entry count times, leaving the list empty; nothing is notified.
     */
    public void removeAllListveiwItem() {
        int count = listItemPos.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                listItemPos.remove(0);
            }
        }
    }

    public void addItem(String title) {
        ListViewItem item = new ListViewItem();
        item.setType(ITEM_VIEW_TYPE_1_TEXT);
        item.setTitle(title);
        listItemPos.add(item);
    }

    public void addItem(String title, String details) {
        ListViewItem item = new ListViewItem();
        item.setType(ITEM_VIEW_TYPE_2_TEXT);
        item.setTitle(title);
        item.setDetails(details);
        listItemPos.add(item);
    }

    /**
     * itemType is stored as given and switchOn is kept on the item; getView has a layout only for
     * the two-text and brightness types.
     */
    public void addItem(String title, String details, int itemType, int switchOn) {
        ListViewItem item = new ListViewItem();
        item.setType(itemType);
        item.setTitle(title);
        item.setDetails(details);
        item.setSwitch(switchOn);
        listItemPos.add(item);

    }

    /**
     * For ITEM_VIEW_TYPE_BRIGHTNESS it also stores brightnessVal as the adapter-wide progress, so
     * passing 70 makes every brightness row show 70 at its next bind; other types keep type 0 and
     * leave brightnessValue unchanged.
     */
    public void addItem(String title, String details, int seekbarOn, int itemType, int brightnessVal) {
        ListViewItem item = new ListViewItem();

        if (itemType == ITEM_VIEW_TYPE_BRIGHTNESS) {
            item.setType(ITEM_VIEW_TYPE_BRIGHTNESS);
            item.setSeekbar(seekbarOn);

            brightnessValue = brightnessVal;
        }

        item.setTitle(title);
        item.setDetails(details);
        listItemPos.add(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
