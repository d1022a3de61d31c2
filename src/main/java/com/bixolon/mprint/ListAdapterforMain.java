/*
 * Builds the main screen's menu rows, each pairing a label with an icon taken from two parallel
 * arrays at the same row position.
 */
package com.bixolon.mprint;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 메인화면 리스트뷰 Adatper
 * 이미지와 텍스트
 **/
public class ListAdapterforMain extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] itemname;
    private final Integer[] imgid;

    public ListAdapterforMain(Activity context, String[] itemname, Integer[] imgid) {

        // The superclass gets itemname, so the row count is itemname's length, and imgid needs at
        // least that many drawable resource IDs.
        super(context, R.layout.list_main_icon_text, itemname);
        this.context = context;
        this.itemname = itemname;
        this.imgid = imgid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on each call rather than reusing the passed-in view.
        View rowView = inflater.inflate(R.layout.list_main_icon_text, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.menu);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
        txtTitle.setText(itemname[position]);
        imageView.setImageResource(imgid[position]);
        return rowView;
    }
}
