/*
 * Feeds the settings ListView from a static list of ListViewItem rows and picks a layout for each
 * row from the item's type code. Callers fill the list through the addItem overloads, then the
 * ListView calls getCount, getItemViewType and getView. changeListDetail edits one row's detail
 * and asks for a redraw. Switch rows take their first on/off state from
 * MainActivity.mDBInfoManager when inflated and pass toggles to the one listener given to the
 * constructor, so that listener must tell the preview, printer type and auto printing switches
 * apart itself.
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

import com.bixolon.mprint.db.PrintSettingsManager;

import java.util.ArrayList;

public class ListAdapterforSettings extends BaseAdapter {

    /**
     * These type codes are stored on each ListViewItem and returned by getItemViewType; each
     * selects one layout in getView, and the value 2 is not assigned.
     */
    public final static int ITEM_VIEW_TYPE_1_TEXT = 0;
    public final static int ITEM_VIEW_TYPE_2_TEXT = 1;
    public final static int ITEM_VIEW_TYPE_PREVIEW_MODE = 3;
    public final static int ITEM_VIEW_TYPE_SELECT_PRINTER_TYPE = 4;
    public final static int ITEM_VIEW_TYPE_BRIGHTNESS = 5;
    public final static int ITEM_VIEW_TYPE_AUTO_PRINTING = 6;
    public final static int ITEM_VIEW_TYPE_AUTO_PRINTING_PATH = 7;

    /**
     * The list is static, so all instances share one list, and constructing a new adapter
     * replaces the list seen by any earlier instance.
     */
    private static ArrayList<ListViewItem> listItemSettings;
    private Context mContext;
    /**
     * One listener is shared by the preview, printer type and auto printing switches; when it is
     * null, switches are inflated without a listener.
     */
    private CompoundButton.OnCheckedChangeListener mChangeListener = null;

    private LayoutInflater mInflater;
    /**
     * The holder is kept as a field, not a local, so it always points at whichever row getView
     * bound last and is replaced on every call.
     */
    private ViewHolder holder = null;


    /**
     * Each new adapter starts with an empty list; addItem does not call notifyDataSetChanged, so
     * rows added after the list is shown need a separate notify.
     */
    public ListAdapterforSettings(Context c, CompoundButton.OnCheckedChangeListener changeListener) {
        mContext = c;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mChangeListener = changeListener;
        listItemSettings = new ArrayList<ListViewItem>();

    }

    @Override
    public int getCount() {
        return listItemSettings.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type must lie in 0 to 7 to fit getViewTypeCount, since the ListView indexes
        // its recycle bins by this value.
        return listItemSettings.get(position).getType();
    }

    /** The ITEM_VIEW_TYPE constants run from 0 to 7, so rows are recycled only within a type. */
    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_AUTO_PRINTING_PATH + 1;
    }

    /**
     * After the detail is replaced, the redraw passes through the recycled branch of getView,
     * which copies the new detail into visible rows.
     */
    public void changeListDetail(int pos, String detail) {
        listItemSettings.get(pos).setDetails(detail);
        notifyDataSetChanged();
    }

    /**
     * Switch state and listener are set only when a row is first inflated. A recycled row has its
     * title and detail text refreshed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ListViewItem item = listItemSettings.get(position);

        // A null convertView means no row of this type can be reused, so the layout is inflated,
        // its views are cached in a new ViewHolder, and that holder is stored as the view's tag
        // for later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case ITEM_VIEW_TYPE_1_TEXT:
                    convertView = mInflater.inflate(R.layout.listview_text_1, parent, false);
                    holder.textTitle = (TextView) convertView.findViewById(R.id.textView_title);
                    holder.textTitle.setText(item.getTitle());
                    convertView.setTag(holder);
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
                    convertView = mInflater.inflate(R.layout.listview_preview_mode, parent, false);
                    holder.textTitle = (TextView) convertView.findViewById(R.id.textView_title);
                    holder.textDetails = (TextView) convertView.findViewById(R.id.textView_detail_previewMode);
                    holder.swPreview = (Switch) convertView.findViewById(R.id.switchPreview);

                    // The switch is checked only when the stored preview value equals "Used"
                    // exactly; any other text unchecks it, and getDB must not return null here
                    // because equals is called on its result.
                    if(MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PREVIEW_MODE).equals("Used"))
                        holder.swPreview.setChecked(true);
                    else
                        holder.swPreview.setChecked(false);

                    holder.textTitle.setText(item.getTitle());
                    holder.textDetails.setText(item.getDetails());
                    convertView.setTag(holder);

                    // The listener is attached after setChecked, so the initial state loaded from
                    // the database is not reported to it as a user toggle.
                    if (mChangeListener != null)
                        holder.swPreview.setOnCheckedChangeListener(mChangeListener);
                    break;

                case ITEM_VIEW_TYPE_SELECT_PRINTER_TYPE:
                    convertView = mInflater.inflate(R.layout.listview_select_printer_type, parent, false);
                    holder.textTitle = (TextView) convertView.findViewById(R.id.textView_title);
                    holder.textDetails = (TextView) convertView.findViewById(R.id.textView_detail_selectPrinterType);
                    holder.swSelectPriterType = (Switch) convertView.findViewById(R.id.switchSelectPrinterType);

                    // Here the switch is checked only when the stored connection value is exactly
                    // "Auto", a different literal from the other two switch rows.
                    if(MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT).equals("Auto"))
                        holder.swSelectPriterType.setChecked(true);
                    else
                        holder.swSelectPriterType.setChecked(false);

                    holder.textTitle.setText(item.getTitle());
                    holder.textDetails.setText(item.getDetails());
                    convertView.setTag(holder);
                    if (mChangeListener != null)
                        holder.swSelectPriterType.setOnCheckedChangeListener(mChangeListener);
                    break;

                case ITEM_VIEW_TYPE_BRIGHTNESS:
                    convertView = mInflater.inflate(R.layout.listview_text_1_seekbar, parent, false);
                    holder.textTitle = (TextView) convertView.findViewById(R.id.textView_title);
                    holder.textDetails = (TextView) convertView.findViewById(R.id.brightnessSetTxteView);
                    // The seek bar is only looked up and cached; this branch sets no progress and
                    // no listener on it.
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.seekBar);
                    holder.textTitle.setText(item.getTitle());
                    holder.textDetails.setText(item.getDetails());
                    convertView.setTag(holder);
                    break;

                case ITEM_VIEW_TYPE_AUTO_PRINTING:
                    convertView = mInflater.inflate(R.layout.listview_auto_printing, parent, false);
                    holder.textTitle = (TextView) convertView.findViewById(R.id.textView_title);
                    holder.textDetails = (TextView) convertView.findViewById(R.id.textView_detail_autoprinting);
                    holder.swPrintAuto = (Switch) convertView.findViewById(R.id.switchAutoPrinting);

                    // Same rule as the preview switch: only the exact value "Used" checks the auto
                    // printing switch.
                    if(MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING).equals("Used"))
                        holder.swPrintAuto.setChecked(true);
                    else
                        holder.swPrintAuto.setChecked(false);

                    holder.textTitle.setText(item.getTitle());
                    holder.textDetails.setText(item.getDetails());
                    convertView.setTag(holder);

                    if (mChangeListener != null)
                        holder.swPrintAuto.setOnCheckedChangeListener(mChangeListener);
                    break;

                case ITEM_VIEW_TYPE_AUTO_PRINTING_PATH:
                    convertView = mInflater.inflate(R.layout.listview_auto_printing_path, parent, false);
                    holder.textTitle = (TextView) convertView.findViewById(R.id.textView_title);
                    holder.textDetails = (TextView) convertView.findViewById(R.id.textView_detail_autoprinting_path);

                    // On first inflation this row's detail line shows the stored auto printing
                    // path rather than the item's detail text.
                    String autoPrintingPath = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING_PATH);
                    holder.textTitle.setText(item.getTitle());
                    holder.textDetails.setText(autoPrintingPath);
                    convertView.setTag(holder);

                    // this layout has no switch, so swPrintAuto stays unset here
                    if (mChangeListener != null && holder.swPrintAuto != null)
                        holder.swPrintAuto.setOnCheckedChangeListener(mChangeListener);
                    break;
            }
        } else {
            // A reused row keeps its cached holder and only its text is rebound, so switch states
            // and listeners set at inflation stay as they were; textDetails is null for the
            // one-text layout, which is why it is checked, and a null detail becomes an empty
            // string.
            holder = (ViewHolder) convertView.getTag();

            holder.textTitle.setText(item.getTitle());
            if(holder.textDetails != null)
                holder.textDetails.setText(item.getDetails() == null ? "" : item.getDetails());
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return listItemSettings.get(position);
    }

    /**
     * Each inflated row gets its own holder; only the fields its layout uses are filled and the
     * rest stay null.
     */
    private class ViewHolder {
        public TextView textTitle = null;
        public TextView textDetails = null;
        public Switch swPreview = null;
        public Switch swSelectPriterType = null;
        public ProgressBar progressBar = null;
        private Switch swPrintAuto = null;
        private TextView textPrintAutoPath = null;
    }

    /**
     * Removes the head of the list count times, emptying it; the ListView is not notified.
     */
    public void removeAllListveiwItem() {
        int count = listItemSettings.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                listItemSettings.remove(0);
            }
        }
    }

    /**
     * Adds a title-only row, drawn with the one-text layout.
     */
    public void addItem(String title) {
        ListViewItem item = new ListViewItem();
        item.setType(ITEM_VIEW_TYPE_1_TEXT);
        item.setTitle(title);
        listItemSettings.add(item);
    }

    public void addItem(String title, String details) {
        ListViewItem item = new ListViewItem();
        item.setType(ITEM_VIEW_TYPE_2_TEXT);
        item.setTitle(title);
        item.setDetails(details);
        listItemSettings.add(item);
    }

    /**
     * itemType chooses the layout, for example ITEM_VIEW_TYPE_PREVIEW_MODE gives a preview switch
     * row; switchOn is stored on the item, while getView sets the switch from the database value.
     */
    public void addItem(String title, String details, int itemType, int switchOn) {
        ListViewItem item = new ListViewItem();
        item.setType(itemType);
        item.setTitle(title);
        item.setDetails(details);
        item.setSwitch(switchOn);
        listItemSettings.add(item);

    }

    /**
     * The type and seekbar flag are set only for ITEM_VIEW_TYPE_BRIGHTNESS; any other itemType
     * leaves the item's default type 0, so it is drawn as a one-text row showing only the title.
     */
    public void addItem(String title, String details, int seekbarOn, int itemType, int brightness) {
        ListViewItem item = new ListViewItem();

        if (itemType == ITEM_VIEW_TYPE_BRIGHTNESS) {
            item.setType(ITEM_VIEW_TYPE_BRIGHTNESS);
            item.setSeekbar(seekbarOn);
        }

        item.setTitle(title);
        item.setDetails(details);
        listItemSettings.add(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
