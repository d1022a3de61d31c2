/*
 * Shows the label printer's print settings and lets the user change them. onCreate wires the
 * brightness bar, the dithering switch and the list, then calls getSettingValues to read the
 * PrintSetttings table into fields, then setListview to push those fields into the widgets and
 * seven list rows. Tapping a row opens the matching DialogManager dialog, which can write the new
 * text back through changeListDetail. The bar and switch listeners write each change straight to
 * the database through MainActivity.settingsManager. onSaveInstanceState records this screen and
 * the last data kind in the shared MainActivity.mIntentManager.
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

public class SettingsLabelPrintActivity extends Activity implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

	private String TAG = SettingsLabelPrintActivity.class.getName();
	private ListView list;
	private ListAdapterforSettingsLabel adapter;
	private SeekBar brightnessBar;
	private int nBrightness;
	/**
	 * Values read from the database, already passed through ParseLanguage.getParseVlaue;
	 * strPaperSize and strMargin are display strings built from the W/H and X/Y pairs.
	 */
	private String strPaperType, strDensity, strSpeed, strOffset, strPaperSize,strPaperSizeW, strPaperSizeH;
	private String strMargin, strMarginX, strMarginY, strOrientation, brightness, dithering;
	private TextView brightnessSetTextView, ditheringTextView;
	private Switch switchDithering; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings_label);
		getActionBar().setTitle(R.string.title_print_settings_label);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_titlebar));
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		MainActivity.mServiceManager.setActivity(this);
		
		brightnessBar = (SeekBar)findViewById(R.id.seekBar);
		brightnessBar.setOnSeekBarChangeListener(this);
		
		brightnessSetTextView = (TextView) findViewById(R.id.brightnessSetTxteView);
		
		switchDithering = (Switch) findViewById(R.id.switchDithering);
		switchDithering.setOnCheckedChangeListener(this);
		ditheringTextView = (TextView) findViewById(R.id.textView_detail_dithering);
		  
		adapter = new ListAdapterforSettingsLabel(this);
		list = (ListView)findViewById(R.id.listView1);
		list.setAdapter(adapter);
		
		getSettingValues();
		setListview();
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		// Marks this screen as the last activity. The last process comes from the last data path:
		// the image path is tested first, so a path containing both picks the image process, and a
		// path containing neither leaves the last process unchanged.
		if( MainActivity.mIntentManager != null ){
			MainActivity.mIntentManager.setLastActivity(Constants.PROCESS_ACTIVITY_SETTINGS_LABEL); 
			if( MainActivity.mIntentManager.getLastDataPath() != null ){
				if(MainActivity.mIntentManager.getLastDataPath().indexOf(Constants.strPathImage) >= 0){
					MainActivity.mIntentManager.setLastProcess(Constants.PROCESS_GALLARY_SELECT_IMAGE); 
				}else if(MainActivity.mIntentManager.getLastDataPath().indexOf(Constants.strPathPDF) >= 0){
					MainActivity.mIntentManager.setLastProcess(Constants.PROCESS_EXPLORER_SELECT_PDF); 				
				}
			}
		}
	}
	 
	private void getSettingValues() {
		
		if(Constants.DEBUG) Log.d(TAG, "++ getSettingValues()++");
		if(MainActivity.settingsDB != null) {
			
			String query = "select SetLPrtPaper,SetLPrtDensity,SetLPrtSpeed,SetLPrtOffset,SetLPrtPaperWidth,SetLPrtPaperLength,SetLPrtMarginX,SetLPrtMarginY,SetLPrtOrientation,SetPrtBrightness,SetDithering from 'PrintSetttings';";
			
			// The eleven selected columns are read by index 0 to 10 below, so the select list and
			// the getString indexes must stay in the same order.
			Cursor results = MainActivity.settingsDB.rawQuery(query, null);				

			if( results != null && results.getCount() > 0 ) {
				// Walk the rows from last to first
				for( results.moveToLast();; results.moveToPrevious()) {
					
					if(Constants.DEBUG){
						Log.d(TAG, "results.getString(0) : "+results.getString(0));
						Log.d(TAG, "results.getString(1) : "+results.getString(1));
						Log.d(TAG, "results.getString(2) : "+results.getString(2));
						Log.d(TAG, "results.getString(3) : "+results.getString(3));
						Log.d(TAG, "results.getString(4) : "+results.getString(4));
						Log.d(TAG, "results.getString(5) : "+results.getString(5));
						Log.d(TAG, "results.getString(6) : "+results.getString(6));
						Log.d(TAG, "results.getString(7) : "+results.getString(7));
						Log.d(TAG, "results.getString(8) : "+results.getString(8));
						Log.d(TAG, "results.getString(9) : "+results.getString(9));
						Log.d(TAG, "results.getString(10) : "+results.getString(10));
					}
					strPaperType = ParseLanguage.getParseVlaue(results.getString(0));
					strDensity = ParseLanguage.getParseVlaue(results.getString(1));
					strSpeed = ParseLanguage.getParseVlaue(results.getString(2));
					
					
					strOffset = ParseLanguage.getParseVlaue(results.getString(3));
					strPaperSizeW = ParseLanguage.getParseVlaue(results.getString(4));
					strPaperSizeH = ParseLanguage.getParseVlaue(results.getString(5));
					strMarginX = ParseLanguage.getParseVlaue(results.getString(6));
					strMarginY = ParseLanguage.getParseVlaue(results.getString(7));
					strOrientation = ParseLanguage.getParseVlaue(results.getString(8));
					brightness = ParseLanguage.getParseVlaue(results.getString(9));
					dithering = ParseLanguage.getParseVlaue(results.getString(10));

					// With width "58" and length "40" this gives the translated width label,
					// ":58", two spaces, then the translated length label and ":40"; strMargin
					// below is built the same way from X and Y.
					strPaperSize = ParseLanguage.getParseVlaue(getResources().getString(R.string.settings_width)) + ":" + strPaperSizeW + "  " + ParseLanguage.getParseVlaue(getResources().getString(R.string.settings_length)) + ":" + strPaperSizeH;
					strMargin = ParseLanguage.getParseVlaue(getResources().getString(R.string.settings_x)) + ":" + strMarginX + "  " + ParseLanguage.getParseVlaue(getResources().getString(R.string.settings_y)) + ":" + strMarginY;

					if(Constants.DEBUG){
						Log.d(TAG, "strPaperType : "+strPaperType);
						Log.d(TAG, "strDensity : "+strDensity);
						Log.d(TAG, "strSpeed : "+strSpeed);
						Log.d(TAG, "strOffset : "+strOffset);
						Log.d(TAG, "strPaperSizeW : "+strPaperSizeW);
						Log.d(TAG, "strPaperSizeH : "+strPaperSizeH);
						Log.d(TAG, "strMarginX : "+strMarginX);
						Log.d(TAG, "strMarginY : "+strMarginY);
						Log.d(TAG, "strOrientation : "+strOrientation);
						Log.d(TAG, "brightness : "+brightness);
						Log.d(TAG, "dithering : "+dithering);
					}
					
					// A missing orientation gets the default, stored and shown.
					if(strOrientation == null) {
						MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_ORIENTATION, "Bottom to Top");
						strOrientation = ParseLanguage.getParseVlaue("Bottom to Top");
					}
					
					// Every pass overwrites the same fields, so after breaking at the first row
					// the fields hold that row's values.
					if( results.isFirst() )
						break;
				}
			}
			results.close();
		}
	}

	public void  setListview() {

		// brightness must be a decimal integer string here. If the stored value differs from the
		// bar's current progress, setProgress fires onProgressChanged, which writes the value back
		// to the database.
		brightnessBar.setProgress(Integer.parseInt(brightness));
		brightnessSetTextView.setText(brightness);
		
		// dithering was translated when read, so it is compared with the translated "Used".
		// setChecked fires onCheckedChanged when the state changes, which stores the untranslated
		// value again.
		if(dithering.equals(ParseLanguage.getParseVlaue("Used")))
			switchDithering.setChecked(true);
		else
			switchDithering.setChecked(false);
		
		ditheringTextView.setText(dithering);
		
		// The order of these addItem calls fixes the row positions 0 to 6 used by the click switch
		// below and by changeListDetail.
		adapter.addItem(getResources().getString(R.string.settings_paper), strPaperType);
		adapter.addItem(getResources().getString(R.string.settings_density), strDensity);
		adapter.addItem(getResources().getString(R.string.settings_speed), strSpeed);
		adapter.addItem(getResources().getString(R.string.settings_offset), strOffset);
		adapter.addItem(getResources().getString(R.string.settings_paper_size),strPaperSize);
		adapter.addItem(getResources().getString(R.string.settings_margin), strMargin);
		adapter.addItem(getResources().getString(R.string.settings_orientation), strOrientation);

		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Each position opens the dialog for the row added at that index; any other
				// position does nothing.
				switch(position){
				case 0:
					DialogManager.showLabelPaperDialog(SettingsLabelPrintActivity.this);
					break;
				case 1:
					DialogManager.showLabelDensityDialog(SettingsLabelPrintActivity.this);
					break;
				case 2:
					DialogManager.showLabelSpeedDialog(SettingsLabelPrintActivity.this);
					break;
				case 3:
					DialogManager.showLabelOffsetDialog(SettingsLabelPrintActivity.this);
					break;
				case 4:
					DialogManager.showLabelPaperSizeDialog(SettingsLabelPrintActivity.this);
					break;
				case 5:
					DialogManager.showLabelMarginDialog(SettingsLabelPrintActivity.this);
					break;
				case 6:
					DialogManager.showOrientationDialog(SettingsLabelPrintActivity.this);
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Lets a dialog replace the detail text of one row; position uses the same 0 to 6 indexes as
	 * the addItem calls.
	 */
	public void changeListDetail(int position, String value)
	{
		adapter.changeListDetail(position, value);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if( buttonView.getId() == R.id.switchDithering) {
			// The database keeps the untranslated "Used" or "Not Used", while the text view shows
			// the translated form.
			if(isChecked){
				ditheringTextView.setText(ParseLanguage.getParseVlaue("Used"));
				MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_DITHERING, "Used");
			}
			else {
				ditheringTextView.setText(ParseLanguage.getParseVlaue("Not Used"));
				MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_DITHERING, "Not Used");
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs on every change, during a drag and for programmatic setProgress alike, so each step
		// is written to the database at once.
		brightnessSetTextView.setText(Integer.toString(seekBar.getProgress()));
		MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_BRIGHTNESS, Integer.toString(seekBar.getProgress()));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
