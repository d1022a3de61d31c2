/*
 * Shows the POS printer's print settings: a brightness bar, a dithering switch, and a three-row
 * list for alignment, width and range. getSettingValues reads the PrintSetttings table into
 * fields, and setListview loads them into the widgets and list. Tapping a row opens a
 * DialogManager dialog, which can update the row through changeListDetail. Bar and switch changes
 * go straight to the database through MainActivity.settingsManager, and onSaveInstanceState
 * records this screen and the last data kind in MainActivity.mIntentManager.
 */
package com.bixolon.mprint;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bixolon.mprint.db.PrintSettingsManager;
import com.bixolon.mprint.service.ParseLanguage;
import com.bixolon.mprint.utility.Constants;

public class SettingsPOSPrintActivity extends Activity implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

	private  String TAG = SettingsPOSPrintActivity.class.getName();
	private ListView list;
	private ListAdapterforSettingsPos mAdapter;
	private SeekBar brightnessBar;
	private int nBrightness;
	// Brightness and dithering start at the stored defaults, for a database without rows.
	private String brightness = "20", alignment, width, range, dithering = ParseLanguage.getParseVlaue("Not Used");
	private TextView brightnessSetTextView, ditheringTextView;
	private Switch switchDithering;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings_pos);
		getActionBar().setTitle(R.string.title_print_settings_pos);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_titlebar));
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	

		brightnessBar = (SeekBar)findViewById(R.id.seekBar);
		brightnessBar.setOnSeekBarChangeListener(this);
		
		brightnessSetTextView = (TextView) findViewById(R.id.brightnessSetTxteView);
		switchDithering = (Switch) findViewById(R.id.switchDithering);
		switchDithering.setOnCheckedChangeListener(this);
		ditheringTextView = (TextView) findViewById(R.id.textView_detail_dithering);
		
		MainActivity.mServiceManager.setActivity(this);
		
		mAdapter = new ListAdapterforSettingsPos(this);
		list = (ListView)findViewById(R.id.listView1);
		list.setAdapter(mAdapter);
		
		// setListview needs brightness and dithering from getSettingValues. With no database or no
		// rows they keep their defaults.
		getSettingValues();
		setListview();

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Records this screen as the last activity. The image path is tested before the PDF path,
		// and a path matching neither leaves the last process as it was.
		if( MainActivity.mIntentManager != null ){
			MainActivity.mIntentManager.setLastActivity(Constants.PROCESS_ACTIVITY_SETTINGS_POS);  
			if( MainActivity.mIntentManager.getLastDataPath() != null ){
				if(MainActivity.mIntentManager.getLastDataPath().indexOf(Constants.strPathImage) >= 0){
					MainActivity.mIntentManager.setLastProcess(Constants.PROCESS_GALLARY_SELECT_IMAGE); 
				}else if(MainActivity.mIntentManager.getLastDataPath().indexOf(Constants.strPathPDF) >= 0){
					MainActivity.mIntentManager.setLastProcess(Constants.PROCESS_EXPLORER_SELECT_PDF); 				
				}
			}
		}  
	}

	String strAlignment = null;
 
	private void getSettingValues() {
		if( MainActivity.settingsDB != null ) {
			
			String query = "select SetPrtBrightness,SetPrtAlignment,SetPrtWidth,SetPrtRange,SetDithering from 'PrintSetttings';"; 

			Cursor results = MainActivity.settingsDB.rawQuery(query, null);
			
			if(results != null && results.getCount() > 0 ) {
				// Walk the rows from last to first
				for(results.moveToLast();; results.moveToPrevious()) {
					
					// Brightness is kept untranslated because setListview parses it with
					// Integer.parseInt.
					brightness = results.getString(0);
					 
					alignment = ParseLanguage.getParseVlaue(results.getString(1));
					
					width = ParseLanguage.getParseVlaue(results.getString(2));
					range = ParseLanguage.getParseVlaue(results.getString(3));
					dithering = ParseLanguage.getParseVlaue(results.getString(4));
					if(Constants.DEBUG){
					 	Log.d(TAG, "brightness : "+brightness);
					 	Log.d(TAG, "alignment : "+alignment);
					 	Log.d(TAG, "width : "+width);
					 	Log.d(TAG, "range : "+range);
					 	Log.d(TAG, "dithering : "+dithering);
					} 

					// The loop ends at the first row, so the fields keep the first row's values.
					if( results.isFirst() ) 
						break;
				} 
			}
			results.close();
		} 
	}
 
	public void  setListview() {
		
		// A stored value that differs from the bar's progress makes setProgress fire
		// onProgressChanged, which writes it back to the database. A changed switch state likewise
		// fires onCheckedChanged.
		brightnessBar.setProgress(Integer.parseInt(brightness));
		brightnessSetTextView.setText(brightness);
		
		if(dithering.equals(ParseLanguage.getParseVlaue("Used")))
			switchDithering.setChecked(true);
		else
			switchDithering.setChecked(false);
		
		ditheringTextView.setText(dithering);
		
		// Rows are added in the order alignment, width, range, giving positions 0, 1 and 2 for the
		// click switch and changeListDetail.
		mAdapter.addItem(getResources().getString(R.string.settings_alignment), alignment);
		// The stored width is a bare number, so "80" is shown as "80%".
		mAdapter.addItem(getResources().getString(R.string.settings_width), width +"%");
		mAdapter.addItem(getResources().getString(R.string.settings_range), range);
		
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				switch(position) {
					case 0:
						// Rereads the stored alignment through mDBInfoManager instead of using the
						// field, so the dialog starts from the current database value, and the
						// field is refreshed too.
						alignment = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_ALIGNMENT);
						DialogManager.showAlignmentDialog(SettingsPOSPrintActivity.this, alignment);	
						break;
					case 1:
						// Width is reread from the database the same way before the width dialog
						// opens.
						width = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH);
						DialogManager.showWidthDialog(SettingsPOSPrintActivity.this, width);

						break;
					case 2:
						DialogManager.showSelectPrintRange(SettingsPOSPrintActivity.this, Integer.MAX_VALUE, null);
						break;
				}

			}
		});
	}

	/**
	 * Replaces the detail text of row 0 (alignment), 1 (width) or 2 (range).
	 */
	public void changeListDetail(int position, String value) {
		mAdapter.changeListDetail(position, value);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Writes every change, from a drag or from setProgress, to the database at once.
		brightnessSetTextView.setText(Integer.toString(seekBar.getProgress()));
		MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_BRIGHTNESS, Integer.toString(seekBar.getProgress()));
	}

	@Override
	 public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId() == R.id.switchDithering) {
			// The database gets the untranslated "Used" or "Not Used", while the view shows the
			// translated text.
			if(isChecked){
				ditheringTextView.setText(ParseLanguage.getParseVlaue("Used"));
				MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_DITHERING, "Used");
			}else {
				ditheringTextView.setText(ParseLanguage.getParseVlaue("Not Used"));
				MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_DITHERING, "Not Used");
			}
		}
	}
}
