/*
 * Shows and edits the app's print settings as a list of rows (preview, connection mode, test
 * print, print settings, printer type, auto printing, auto printing path). Values come from shared
 * MainActivity managers, intent extras and the settings database, and user changes are written
 * back through MainActivity.settingsManager. All three switch rows share one listener that updates
 * the row text, stores an English key in the database and, for auto printing, posts enable or
 * disable messages to the service manager's handler. Row clicks start test printing, open the
 * sub-settings or explorer activities, or show dialogs. When MODE_XQ840_ONLY hides row 4, listRow
 * and onItemClick convert between row numbers and list positions.
 */
package com.bixolon.mprint;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.bixolon.mprint.db.PrintSettingsManager;
import com.bixolon.mprint.printer.BixolonPrinter;
import com.bixolon.mprint.service.ParseLanguage;
import com.bixolon.mprint.utility.Constants;

import java.util.ArrayList;

public class SettingsActivity extends Activity implements AdapterView.OnItemClickListener {

	/*
	 ********************************************************************************
	 * Private Values
	 ********************************************************************************
	 */
	ArrayList<ListViewItem> mItems;
	ListAdapterforSettings mAdapter;
	ListView mList;
	private Switch	switchSelectPrinterType, switchAutoPrinting;
	/**
	 * Most of these hold text already passed through ParseLanguage. strPrinterType and
	 * strSelectPrinterConnect start as raw database or intent values and are overwritten by
	 * getSettingValues when the table has rows.
	 */
	private String	strPrinterType, strPreviewMode, strSelectPrinterConnect, strTargetPrinterName, strTargetPrinterAddress;
	private String	strAutoPrining, strAutoPriningPath;
	private Intent intent;

	/**
	 * Used as the log tag for the debug output in getSettingValues.
	 */
	private String TAG = SettingsActivity.class.getName();
	
	/*
	 ********************************************************************************
	 * Activity Methods
	 ********************************************************************************
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		getActionBar().setTitle(R.string.title_settings);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_titlebar));

		// Transparent icon on the action bar
		ColorDrawable colorD = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		getActionBar().setIcon(colorD);

		// One listener serves all three switch rows and picks the setting by the switch's view id.
		// The adapter row shows translated text, but the database always gets the English key
		// ("Used", "Auto", …).
		CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				switch (buttonView.getId()) {
					case R.id.switchPreview:
						if (isChecked) {
							mAdapter.changeListDetail(0, ParseLanguage.getParseVlaue("Used"));
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PREVIEW_MODE, "Used");
						} else {
							mAdapter.changeListDetail(0, ParseLanguage.getParseVlaue("Not Used"));
							// Turning preview off also resets the print range to "All".
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PREVIEW_MODE, "Not Used");
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_RANGE, "All");
						}
						break;

					case R.id.switchAutoPrinting:
						switchAutoPrinting = (Switch) findViewById(R.id.switchAutoPrinting);
						if (isChecked) {
							// Auto printing may only be turned on while the stored connection mode
							// is Auto, so both sides are translated before comparing.
							if (ParseLanguage.getParseVlaue(MainActivity.settingsManager.getDBInfo(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT)).equals(ParseLanguage.getParseVlaue("Auto"))) {
									// The listener already runs on the UI thread, so this Runnable
									// runs at once.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mAdapter.changeListDetail(listRow(5), ParseLanguage.getParseVlaue("Used"));
											MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING, "Used");
											MainActivity.mServiceManager.getHandler().obtainMessage(Constants.MESSAGE_ENABLE_AUTO_PRINTING).sendToTarget();
										}
									});
							} else {
								// Unchecking the switch fires this listener again with isChecked
								// false, so the else branch below also stores "Not Used" and sends
								// the disable message.
								switchAutoPrinting.setChecked(false);
								Toast.makeText(SettingsActivity.this, getResources().getString(R.string.msg_connection_mode_auto), Toast.LENGTH_LONG).show();
							}
						} else {
							mAdapter.changeListDetail(listRow(5), ParseLanguage.getParseVlaue("Not Used"));
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING, "Not Used");
							MainActivity.mServiceManager.getHandler().obtainMessage(Constants.MESSAGE_DISABLE_AUTO_PRINTING).sendToTarget();
						}
						break;

					case R.id.switchSelectPrinterType:
						if (isChecked) {
							// Choosing Auto clears any stored target interface and address before
							// the dialog is shown with the adapter and the switch.
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT, "Auto");
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE, "");
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS, "");
							switchSelectPrinterType = (Switch) findViewById(R.id.switchSelectPrinterType);
							DialogManager.showSetTargetMsgDialog(SettingsActivity.this, mAdapter, switchSelectPrinterType);
						} else {
							// Manual mode updates row 1 directly and also clears the stored
							// target.
							mAdapter.changeListDetail(1, ParseLanguage.getParseVlaue("Manual"));
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT, "Manual");
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE, "");
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS, "");
						}
						break;
				}
			}
		};

		// Registers this activity with the service manager; onActivityResult repeats this so the
		// registration points here again after a child activity returns.
		MainActivity.mServiceManager.setActivity(SettingsActivity.this);
		intent = getIntent();
		// The printer type is read raw here; preview mode and connection mode come from the intent
		// until getSettingValues replaces them.
		strPrinterType = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE);
		strPreviewMode = intent.getStringExtra(Constants.INTENT_NAME_PREVIEW_MODE);
		strSelectPrinterConnect = intent.getStringExtra(Constants.INTENT_NAME_SELECT_PRINTER_CONNECT);
		strAutoPrining = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING);
		strAutoPrining = ParseLanguage.getParseVlaue(strAutoPrining);

		strAutoPriningPath = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING_PATH);
		// Show only the last folder of a path on external storage
		if(strAutoPriningPath.indexOf(Environment.getExternalStorageDirectory().getPath())>=0){
			strAutoPriningPath = strAutoPriningPath.substring(0,strAutoPriningPath.length()-1);
			int index = strAutoPriningPath.lastIndexOf("/");	
			strAutoPriningPath = strAutoPriningPath.substring(index,strAutoPriningPath.length());
		}
		
		mItems = new ArrayList<ListViewItem>();
		// The adapter is given the shared switch listener, so rows built with a switch id report
		// their toggles to it.
		mAdapter = new ListAdapterforSettings(this, checkedListener);

		mList = (ListView) findViewById(R.id.listView1);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		// getSettingValues must run before setListview, because the rows are built from the fields
		// it sets; checkLastActivity comes last so the list exists before a child screen opens.
		getSettingValues();
		setListview();
		checkLastActivity();
	}

	/*
	 * If LastActivity is SettingsLabelPrintActivity or SettingsPOSPrintActivity, the SettingsActivity transit to each Activity
	 */
	private void checkLastActivity() {
		// Reopens the POS or label settings screen when that was the last recorded activity, so
		// the user returns to where they were.
		switch (MainActivity.mIntentManager.getLastActivity()) {
		case Constants.PROCESS_ACTIVITY_SETTINGS_POS:
			startActivityForResult(new Intent(this, SettingsPOSPrintActivity.class), Constants.REQUEST_CODE_SETTINGS);
			break;
		case Constants.PROCESS_ACTIVITY_SETTINGS_LABEL:
			startActivityForResult(new Intent(this, SettingsLabelPrintActivity.class), Constants.REQUEST_CODE_SETTINGS);
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Records Settings as the last activity. It also derives the last process from the last
		// data path: a path containing the image folder means gallery image selection, and one
		// containing the PDF folder means explorer PDF selection. Any other path leaves the last
		// process unchanged.
		if (MainActivity.mIntentManager != null) {
			MainActivity.mIntentManager.setLastActivity(Constants.PROCESS_ACTIVITY_SETTINGS);
			if(MainActivity.mIntentManager.getLastDataPath()!=null){
				if(MainActivity.mIntentManager.getLastDataPath().indexOf(Constants.strPathImage)>=0){
					MainActivity.mIntentManager.setLastProcess(Constants.PROCESS_GALLARY_SELECT_IMAGE);
				}else if(MainActivity.mIntentManager.getLastDataPath().indexOf(Constants.strPathPDF)>=0){
					MainActivity.mIntentManager.setLastProcess(Constants.PROCESS_EXPLORER_SELECT_PDF);
				}
			}
		}
	}

	/*
	 ********************************************************************************
	 * Internal Methods
	 ********************************************************************************
	 */

	/*
	 * ListView Setting Values
	 */
	private void getSettingValues() {

		// Without a database the fields keep the values from onCreate, and strTargetPrinterName
		// stays null.
		if(MainActivity.settingsDB !=null){
			String selection = "select SetPrinterType,PreviewMode,SelectPrinterConnect,TargetPrinterName,TargetPrinterAddrdess from 'PrintSetttings';";

			Cursor c = MainActivity.settingsDB.rawQuery(selection, null);

			if ((c != null) && c.getCount() > 0) {
				// The cursor is read from last to first, so each row overwrites the fields. The
				// values that remain are those of the cursor's first row.
				c.moveToLast();

				do {
					strPrinterType = ParseLanguage.getParseVlaue(c.getString(0));
					strPreviewMode = ParseLanguage.getParseVlaue(c.getString(1));
					strSelectPrinterConnect = ParseLanguage.getParseVlaue(c.getString(2));
					strTargetPrinterName = ParseLanguage.getParseVlaue(c.getString(3));
					strTargetPrinterAddress = ParseLanguage.getParseVlaue(c.getString(4));
					if (Constants.DEBUG) {
						Log.d(TAG, "strPrinterType : " + strPrinterType);
						Log.d(TAG, "strPreviewMode : " + strPreviewMode);
						Log.d(TAG, "strSelectPrinterConnect : " + strSelectPrinterConnect);
						Log.d(TAG, "strTargetPrinterName : " + strTargetPrinterName);
						Log.d(TAG, "strTargetPrinterAddress : " + strTargetPrinterAddress);
					}
				} while (c.moveToPrevious());
			}
			c.close();
		}
	}

	/** The list position of a row numbered as in setListview: without row 4, later rows move up. */
	private int listRow(int row) {
		// Example: with MODE_XQ840_ONLY, row 5 maps to position 4 and row 6 to 5, while rows 0 to
		// 4 keep their numbers; otherwise every row maps to itself.
		return Constants.MODE_XQ840_ONLY && row > 4 ? row - 1 : row;
	}

	public void setListview() {
		// The connection row's detail depends on the mode and target. In Auto with name "P" and
		// address "A" it reads "Auto\nP(A)", with only an address it reads "Auto\n(A)", and with
		// neither it reads "Auto". Manual shows just the mode.
		String strDetailTemp = null;
		mAdapter.addItem(getResources().getString(R.string.title_preview), strPreviewMode, ListAdapterforSettings.ITEM_VIEW_TYPE_PREVIEW_MODE, R.id.switchPreview); // 0
		if (strSelectPrinterConnect.equals(ParseLanguage.getParseVlaue("Auto"))) {
			if ((strTargetPrinterName == null) || (strTargetPrinterName.length() == 0)) {
				if ((strTargetPrinterAddress == null) || (strTargetPrinterAddress.length() == 0)) {
					strDetailTemp = strSelectPrinterConnect;
				} else {
					strDetailTemp = strSelectPrinterConnect + "\n" + "(" + strTargetPrinterAddress + ")";
				}
			} else {
				strDetailTemp = strSelectPrinterConnect + "\n" + strTargetPrinterName + "(" + strTargetPrinterAddress + ")";
			}
		} else {
			strDetailTemp = strSelectPrinterConnect;
		}
		mAdapter.addItem(getResources().getString(R.string.settings_connection_mode), strDetailTemp, ListAdapterforSettings.ITEM_VIEW_TYPE_SELECT_PRINTER_TYPE, R.id.switchSelectPrinterType); // 1

		mAdapter.addItem(getResources().getString(R.string.title_print_test_page)); // 2

		mAdapter.addItem(getResources().getString(R.string.title_print_settings)); // 3
		// Row 4 exists only outside XQ840 mode, which is why listRow and onItemClick shift the
		// later rows.
		if (!Constants.MODE_XQ840_ONLY) {
			mAdapter.addItem(getResources().getString(R.string.title_change_printer_type), strPrinterType); // 4
		}
		mAdapter.addItem(getResources().getString(R.string.title_auto_printing), strAutoPrining, ListAdapterforSettings.ITEM_VIEW_TYPE_AUTO_PRINTING, R.id.switchAutoPrinting); 	// 5
		mAdapter.addItem(getResources().getString(R.string.title_auto_printing_path), strAutoPriningPath); 	// 6

	}

	@Override
	// Item Click Listener
	public void onItemClick(AdapterView<?> av, View v, int position, long idx) {
		// Rows are numbered as in setListview.
		if (Constants.MODE_XQ840_ONLY && position >= 4) position++;
		// Positions 0, 1 and 5 (auto printing) do nothing on click, because their switches handle
		// them.
		switch (position) {
			case 0: // Case preview
				Log.d("", "");
				break;
	
			case 1: // Case connection mode
				Log.d("", "");
				break;
	
			case 2: // Case test print
				// The process is set first, because the open-printer branches and mSettingsHandler
				// print only while it is PROCESS_TEST_PRINT.
				MainActivity.mServiceManager.setPrintingProcess(Constants.PROCESS_TEST_PRINT);
				// This reassigns the field with the untranslated database value, which is why the
				// comparison below uses the plain key "Auto".
				strSelectPrinterConnect = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT);

				// With USB auto connect the page is printed directly, with no target lookup. XQ840
				// mode draws the test page and other modes print it.
				if (Constants.USB_AUTO_CONNECT) {
					if (Constants.MODE_XQ840_ONLY) {
						MainActivity.mBixolonPrinter.drawTestPage(SettingsActivity.this);
					} else {
						MainActivity.mBixolonPrinter.printTestPage();
					}
					MainActivity.dismissDialog();
				}

				else {
					if (strSelectPrinterConnect.equals("Auto")) {
						String targetInterface = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE);
						String targetAddress = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS);

						if (!BixolonPrinter.mIsConnected) {
							MainActivity.createDialog(SettingsActivity.this, getResources().getString(R.string.msg_connecting));

							// The stored interface is parsed as an int, and a return of 0 from
							// openPrinter means the printer opened; otherwise a status toast is
							// shown.
							if (MainActivity.mBixolonPrinter.openPrinter(SettingsActivity.this, Integer.parseInt(targetInterface), targetAddress) == 0) {
								if (MainActivity.mServiceManager.getPrintingProcess() == Constants.PROCESS_TEST_PRINT) {
									// Here the page kind is chosen by the service manager's
									// printer type constant, while the already-connected branch
									// below compares the translated printer type text.
									if (MainActivity.mServiceManager.getPrinterType() == Constants.PRINTER_ESCPOS) {
										MainActivity.mBixolonPrinter.printTestPage();
									} else
										MainActivity.mBixolonPrinter.drawTestPage(SettingsActivity.this);

									// The connection opened for the test page is closed again
									// straight after printing.
									MainActivity.mBixolonPrinter.closePrinter();
								}
							} else {
								Toast.makeText(SettingsActivity.this, getResources().getString(R.string.msg_check_printer_status), Toast.LENGTH_SHORT).show();
							}

							MainActivity.dismissDialog();
						} else {
							if (MainActivity.mServiceManager.getPrintingProcess() == Constants.PROCESS_TEST_PRINT) {
								if (strPrinterType.equals(ParseLanguage.getParseVlaue("POS/Mobile Printer"))) {
									MainActivity.mBixolonPrinter.printTestPage();
								} else {
									MainActivity.mBixolonPrinter.drawTestPage(SettingsActivity.this);
								}
								MainActivity.mBixolonPrinter.closePrinter();
								MainActivity.dismissDialog();
							}
						}
					}

					else {
						// In manual mode any open connection is closed before searching, so the
						// user's choice starts from a closed printer.
						if ((MainActivity.mBixolonPrinter != null) && BixolonPrinter.mIsConnected) {
							MainActivity.mBixolonPrinter.closePrinter();
						}

						String[] printers = MainActivity.mServiceManager.searchPrinter(SettingsActivity.this); // Search Printer

						// A null or empty search result shows a "no devices" toast and no dialog.
						if (printers != null && printers.length != 0) {
							int[] cntInterface = MainActivity.mServiceManager.getCntInterface();
							// The three counts from getCntInterface go to the device dialog. The
							// chosen device reports back through mSettingsHandler with message
							// PROCESS_REQ_OPEN_PRINTER.
							DialogManager.showDeviceListDialog(SettingsActivity.this, printers, cntInterface[0], cntInterface[1], cntInterface[2], mSettingsHandler);
						} else
							Toast.makeText(SettingsActivity.this, getResources().getString(R.string.msg_no_devices), Toast.LENGTH_SHORT).show();
					}
				}
				break;
	
			case 3: //Case print settings
				// POS printers open the POS settings screen and others open the label screen. A
				// pending preview-setting process is narrowed to the matching POS or label variant
				// so the next screen can tell where it came from.
				if (strPrinterType.equals(ParseLanguage.getParseVlaue("POS/Mobile Printer"))) {
					intent = new Intent(SettingsActivity.this, SettingsPOSPrintActivity.class);
					if (MainActivity.mIntentManager != null) {
						if (MainActivity.mIntentManager.getLastProcess() == Constants.PROCESS_PREVIEW_SETTING) {
							MainActivity.mIntentManager.setLastProcess(Constants.PROCESS_PREVIEW_SETTING_POS);
						}
					}
				} else {
					intent = new Intent(SettingsActivity.this, SettingsLabelPrintActivity.class);
					if (MainActivity.mIntentManager != null) {
						if (MainActivity.mIntentManager.getLastProcess() == Constants.PROCESS_PREVIEW_SETTING) {
							MainActivity.mIntentManager.setLastProcess(Constants.PROCESS_PREVIEW_SETTING_LABEL);
						}
					}
				}
				startActivityForResult(intent, Constants.REQUEST_CODE_SETTINGS);
				break;
	
			case 4: //Case change printer type
				// Position 4 only comes here outside XQ840 mode, because the click position is
				// shifted above.
				DialogManager.showChangePrinterTypeDialog(SettingsActivity.this);
				break;

			case 6: // Case auto printing path
				// The explorer reports the chosen folder back through onActivityResult with
				// RESULT_CODE_FINISH_AUTO_PRINTING_PATH.
				Intent intent = new Intent(this, ExplorerActivity.class);
				intent.putExtra(Constants.REQ, Constants.REQ_AUTO_PRINTING_PATH);
				startActivityForResult(intent, Constants.REQUEST_CODE_SETTINGS);

				break;
		}
	}

	/*
	 * Handler for target printer
	 */
	private final Handler	mSettingsHandler	= new Handler(new Handler.Callback() {
													@Override
													public boolean handleMessage(Message msg) {
														// Only PROCESS_REQ_OPEN_PRINTER is handled. Returning false lets
														// the Handler's own handleMessage run as well.
														if (msg.what == Constants.PROCESS_REQ_OPEN_PRINTER) {
															// Follows the same test-print path as after a
															// successful open in Auto mode. The progress dialog
															// is dismissed even when no test print is pending.
															if (MainActivity.mServiceManager.getPrintingProcess() == Constants.PROCESS_TEST_PRINT) {
																if (MainActivity.mServiceManager.getPrinterType() == Constants.PRINTER_ESCPOS) {
																	MainActivity.mBixolonPrinter.printTestPage();
																} else
																	MainActivity.mBixolonPrinter.drawTestPage(SettingsActivity.this);
																MainActivity.mBixolonPrinter.closePrinter();
															}
															MainActivity.dismissDialog();
														}
														return false;
													}
												});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MainActivity.mServiceManager.setActivity(SettingsActivity.this);

		// Only a finished path choice with data is handled; any other result just re-registers the
		// activity.
		if (resultCode == Constants.RESULT_CODE_FINISH_AUTO_PRINTING_PATH && data != null) { // finish
			String autoPrintPath = data.getStringExtra(Constants.RSP_FINISH_AUTO_PRINTING_PATH);
			// The database keeps the full path, and only the shortened form is shown. Unlike
			// onCreate, it is shortened without checking for the external storage prefix; for
			// example "/sdcard/Docs/" becomes "/Docs".
			MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING_PATH, autoPrintPath);
			autoPrintPath = autoPrintPath.substring(0, autoPrintPath.length() - 1);
			int index = autoPrintPath.lastIndexOf("/");
			autoPrintPath = autoPrintPath.substring(index, autoPrintPath.length());
			// listRow(6) finds the path row, which sits one position earlier when row 4 is hidden.
			mAdapter.changeListDetail(listRow(6), autoPrintPath);

			// The same message is sent when auto printing is turned on.
			MainActivity.mServiceManager.getHandler().obtainMessage(Constants.MESSAGE_ENABLE_AUTO_PRINTING).sendToTarget();
		}
	}
}
