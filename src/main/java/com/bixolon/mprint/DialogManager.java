/*
 * Builds the app's Android AlertDialogs for connecting to a printer, choosing the target printer
 * and the printer type, and editing print and label settings. The printer pickers take an item
 * list ordered Bluetooth, Wi-Fi, then other devices. They turn the picked item into an interface
 * code (0, 1 or 2) and an address, and pass these to MainActivity.mBixolonPrinter and
 * MainActivity.mServiceManager. The settings dialogs preload the current value, either from
 * MainActivity.mDBInfoManager or from a string the caller passes. On OK they range-check numeric
 * entries, save through MainActivity.settingsManager.updateInfo and refresh one row of the calling
 * screen with changeListDetail. Values shared between building a dialog and its callbacks sit in
 * static fields here and in MainActivity, and several callbacks cast the context to the activity
 * class they expect.
 */
package com.bixolon.mprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.mprint.db.PrintSettingsManager;
import com.bixolon.mprint.service.ParseLanguage;
import com.bixolon.mprint.utility.Constants;

/**
 * All members are static and the class holds no per-instance state. Each dialog shares its values
 * with its listeners through final locals or the static fields declared next to its method.
 */
public class DialogManager {
	
	static private String TAG = "com.bixolon.mprint.DialogManager";
	
	/**
	 * Set by showSelectPrinterDialog to the Korean or the default list. That method maps tap index
	 * 0, 1 and 2 to "Label Printer", "POS/Mobile Printer" and "B-gate" whatever the language, so
	 * both arrays must list the types in that order.
	 */
	public static String[] printerType;
	
	/**
	 * Lists the discovered printers and connects to the one tapped. openPrinter gets interface 0,
	 * 1 or 2 by the item's position. On a result of 0 the target is recorded in mServiceManager,
	 * and the process decides what follows: a test print, or a PROCESS_REQ_OPEN_PRINTER message to
	 * handler for a preview print. On any other result the handler is told to cancel, but only
	 * when preview mode is "Not Used". items must be ordered Bluetooth, Wi-Fi, then the rest,
	 * matching the two counts.
	 */
	public static void showDeviceListDialog(final Context context, final String[] items, final int nBTDevices, final int nWiFiDevices, final int nOtherDevices, final Handler handler) {
		
		AlertDialog alert = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.settings_select_printers)).setItems(items, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {

				   // Swaps any open progress dialog for a "connecting" one that stays up while
				   // openPrinter runs. Both result branches below dismiss it.
				   MainActivity.dismissDialog();
				   MainActivity.createDialog(context, context.getResources().getString(R.string.msg_connecting));
					
				   // Interface codes used both by openPrinter and in the stored setting: 0
				   // Bluetooth, 1 Wi-Fi, 2 the rest.
				   int interfaceType = 0;
				   long result = -1;
						
				   String address = "";
						
					// Items are ordered Bluetooth, Wi-Fi, then the others (USB), as counted by
					// nBTDevices and nWiFiDevices.
					if(nBTDevices != 0 && which < nBTDevices) {
							
						/* BT */
						String device = items[which];
						int index = 0;
						int state = 0;
							
						// Slides a five-character window along the item. At the first window that
						// matches one of the listed prefixes, state records j, the index just past
						// the match, so the address starts at j-5. For example, in "MyPrinter
						// 00:19:11:22:33:44" the window at 10..15 reads "00:19", so state is 15.
						// The item must contain one of these prefixes.
						for(int j = 5 ; j < device.length() ; j++) {
							String addressPrefix = device.substring(j-5, j);
								
							if ( addressPrefix.equals("00:06") || addressPrefix.equals("00:19") || addressPrefix.equals("74:F0") || addressPrefix.startsWith("00:10") || addressPrefix.startsWith("00:15") ) {
								state = j;
								break;
							}
						}
							
						index = state;
							
						// Takes everything from the matched prefix to the end of the item, which
						// drops the name that comes before it. In the example above this gives
						// "00:19:11:22:33:44".
						address = device.substring(index-5, device.length());
						interfaceType = 0;
						result = MainActivity.mBixolonPrinter.openPrinter(context, 0, address);
								
					} else if (which < nBTDevices + nWiFiDevices) {
						
						// Reached for indexes from nBTDevices up to nBTDevices + nWiFiDevices - 1.
						// It is also the first branch checked when nBTDevices is 0, so with no
						// Bluetooth devices the first nWiFiDevices items count as Wi-Fi.
						interfaceType = 1;
						address = items[which];
						result = MainActivity.mBixolonPrinter.openPrinter(context, 1, items[which]);
						
					} else {
							 
						// Every index past the Bluetooth and Wi-Fi blocks uses interface 2, with
						// the item text passed unchanged as the address.
						interfaceType = 2;
						address = items[which];
							  
						result = MainActivity.mBixolonPrinter.openPrinter(context, 2, items[which]);
					}
					
					// Only a result of exactly 0 counts as a connection. Every other value goes to
					// the failure branch.
					if (result == 0) {
						
						// The target is kept only in mServiceManager here. This method does not
						// write it to the settings database.
						MainActivity.mServiceManager.setTargetPrinterInterface(Integer.toString(interfaceType));
						MainActivity.mServiceManager.setTargetPrinterAddress(address);
						
						// A test print picks its method by printer type: printTestPage for ESC/POS
						// printers and drawTestPage with the context for all others.
						if(MainActivity.mServiceManager.getPrintingProcess() == Constants.PROCESS_TEST_PRINT) {
							
							if(MainActivity.mServiceManager.getPrinterType() == Constants.PRINTER_ESCPOS) {
								MainActivity.mBixolonPrinter.printTestPage();
							} else {
								MainActivity.mBixolonPrinter.drawTestPage(context);
							}
							
							// After a test print the connection is closed unless the
							// USB_AUTO_CONNECT constant is true, in which case it stays open.
							if(!Constants.USB_AUTO_CONNECT)
								MainActivity.mBixolonPrinter.closePrinter();
							
						} else if (MainActivity.mServiceManager.getPrintingProcess() == Constants.PROCESS_PREVIEW_PRINT) {
							// printer connected
							handler.obtainMessage(Constants.PROCESS_REQ_OPEN_PRINTER).sendToTarget();
						}
						
						// Closes the "connecting" dialog on success, after the print or the
						// handler message has been issued.
						MainActivity.dismissDialog();
						
					} else {
						
						// On failure the handler gets a cancel message only when preview mode is
						// "Not Used". In any other mode the dialog just closes.
						String mode = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PREVIEW_MODE);
						
						// connection failed
						if(mode.equals("Not Used"))
							handler.obtainMessage(Constants.PROCESS_RSP_CANCLE_PROCESS).sendToTarget();
						
						MainActivity.dismissDialog();
					}
					
			   }
		}).show();
		
		// The list cannot be dismissed by a touch outside it. It closes only through an item tap
		// or the Back key handled below.
		alert.setCanceledOnTouchOutside(false);
		// On Back the service manager's activity gets RESULT_CODE_CANCLE_CONNECT_PRINTER with the
		// extra set to "0". That activity is finished only when preview mode is "Not Used"; the
		// dialog is dismissed in every mode.
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			 	if(keyCode==KeyEvent.KEYCODE_BACK) {

			 		Activity activity = MainActivity.mServiceManager.getActivity();

			 		Intent data = new Intent();
			 		data.putExtra(Constants.RSP_CANCLE_CONNECT_PRINTER, "0");
			 		activity.setResult(Constants.RESULT_CODE_CANCLE_CONNECT_PRINTER, data);
			 		
			 		String mode = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PREVIEW_MODE);
			 		
			 		if(mode.equals("Not Used"))
						activity.finish();
			 		dialog.dismiss();
			 	}
			 	
				// Returning false leaves the key event unconsumed, so the dialog's own key
				// handling still runs after this code.
				return false;
			}
		});

	}
	
	/**
	 * Asks whether to pick an automatic target printer now. OK searches for printers and, when any
	 * are found, opens the picker below with the Bluetooth and Wi-Fi counts from getCntInterface.
	 * When none are found it shows a toast and turns the switch off. Cancel turns the switch off
	 * and stores "Manual". Back also resets list row 1 and clears the stored target interface and
	 * address.
	 */
	static void showSetTargetMsgDialog(final Context context, final ListAdapterforSettings adapter, final Switch switchSelectPrinterType) {
		
		View view = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		view = inflater.inflate(R.layout.dialog_msg, null);
		
		TextView textViewMsg = (TextView) view.findViewById(R.id.textViewMsg);
		textViewMsg.setText(context.getString(R.string.msg_select_printer_now));
		
		AlertDialog alert = new AlertDialog.Builder(context).setView(view).setTitle(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.settings_connection_mode))).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				String printers[] = null;
				
				// The search runs inside the click callback, and its result list uses the
				// Bluetooth, Wi-Fi, others order that showSetTargetPrinter expects.
				printers = MainActivity.mServiceManager.searchPrinter(context);
				
				MainActivity.dismissDialog();
				
				// A null result and an empty array are handled the same way: no picker is shown,
				// and the switch goes back to off.
				if (printers == null || printers.length == 0) {
					Toast.makeText(context, context.getResources().getString(R.string.msg_no_devices), Toast.LENGTH_SHORT).show();
					switchSelectPrinterType.setChecked(false);
				} else {
					// cnt[0] is the number of leading Bluetooth items and cnt[1] the number of
					// Wi-Fi items after them. Every item after those counts as another interface.
					int[] cnt = MainActivity.mServiceManager.getCntInterface();
					
					int nBTDevices = cnt[0];
					int nWiFiDevices = cnt[1];
					
					showSetTargetPrinter(context, printers, nBTDevices, nWiFiDevices, adapter, switchSelectPrinterType);
				}
				
			}
		}
		).setNegativeButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				switchSelectPrinterType.setChecked(false);
				// Unlike Back, Cancel leaves list row 1 and the stored target interface and
				// address unchanged. It only switches the mode to "Manual".
				MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT, "Manual");
				
			}
		}
		).show();
		alert.setCanceledOnTouchOutside(false);
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
			 	if(keyCode==KeyEvent.KEYCODE_BACK) {
			 		
			 		// Row 1 of the settings list shows the connection mode. Here it goes back to
			 		// the localized "Manual" label.
			 		adapter.changeListDetail(1,ParseLanguage.getParseVlaue("Manual"));
            		MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT, "Manual");
            		
            		// Clears the stored target interface and address. The stored target name is
            		// not changed here.
            		MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE, "");
                	MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS, "");
                	
                	switchSelectPrinterType.setChecked(false);
                	
			 		dialog.dismiss();
			 	}
			 	
				return false;
			}
		});
	}
	/**
	 * Lets the user pick the automatic target printer. A tap parses the item into a name, an
	 * address and an interface code. It stores mode "Auto" and the target both in the settings
	 * database and in mServiceManager, then shows "Auto" plus the target in list row 1. Back
	 * reverts to "Manual" the same way showSetTargetMsgDialog does. items must follow the
	 * Bluetooth, Wi-Fi, others order given by the two counts.
	 */
	public static void showSetTargetPrinter(final Context context, final String[] items, final int nBTDevices, final int nWiFiDevices, final ListAdapterforSettings adapter, final Switch switchSelectPrinterType) {
		
		 AlertDialog alert = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.settings_select_printers)).setItems(items, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				
				  	int interfaceType = 0;
				  	
			      	String name="";
			      	String address="";
									
					// Items are ordered Bluetooth, Wi-Fi, then the others (USB), as counted by
					// nBTDevices and nWiFiDevices.
					if(nBTDevices != 0 && which < nBTDevices) {
						
				    	
						/*
						 * Bluetooth
						 */
						
						String device = items[which];
						String addressPrefix = "";
						int index = 0;
						int state = 0;
						// Runs the same prefix scan as showDeviceListDialog. state keeps the index
						// just past the first matched prefix, and setting j ends the loop.
						for(int j = 5 ; j < device.length() ; j++) {
							
							addressPrefix = device.substring(j-5, j);
							
							if ( addressPrefix.equals("00:06") || addressPrefix.equals("00:19") || addressPrefix.equals("74:F0") || addressPrefix.startsWith("00:10") || addressPrefix.startsWith("00:15")  ) {
								state = j;
								j = 100;
							}
						}
						
						index = state;
							
						// The name is everything before the one-character separator in front of
						// the address. For "MyPrinter 00:19:11:22:33:44" the index is 15, so the
						// name is substring(0, 9), "MyPrinter", and the address is
						// "00:19:11:22:33:44".
						name = device.substring(0, index-6);
						address = device.substring(index-5, device.length());
						
						interfaceType = 0;
						
	                    
					} else {
						
						// A non-Bluetooth item leaves name empty and stores the whole item as its
						// address: interface 1 for Wi-Fi, 2 for the others.
						interfaceType = which < nBTDevices + nWiFiDevices ? 1 : 2;
						// A non-Bluetooth pick keeps the whole item text as its address.
						address = items[which];
					}
					
					// 자동으로 설정
               		MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT, "Auto");
					// Writes the target to the settings database so that it persists. The next
					// three calls give mServiceManager the same values for the running session.
					MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE, Integer.toString(interfaceType));
					MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_NAME, name);
					MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS, address);
					
					MainActivity.mServiceManager.setTargetPrinterInterface(Integer.toString(interfaceType));
					MainActivity.mServiceManager.setTargetPrinterName(name);
					MainActivity.mServiceManager.setTargetPrinterAddress(address);
					
					// The row text is built from what mServiceManager returns, not from the local
					// values. The name falls back to the bare address only when it comes back
					// null; otherwise the row reads name(address), for example
					// "MyPrinter(00:19:11:22:33:44)".
					name = MainActivity.mServiceManager.getTargetPrinterName();
					address = MainActivity.mServiceManager.getTargetPrinterAddress();
					
					if(name != null)
						name = name + "(" + address + ")";
					else
						name = address;
					
					// Closes any MainActivity progress dialog before the row is updated.
					MainActivity.dismissDialog();
					
					// Row 1 shows the localized "Auto" label, with the target on a second line.
					adapter.changeListDetail(1,ParseLanguage.getParseVlaue("Auto") + "\n" + name);
					
			   }
		}).show();
		
		// Back here undoes the automatic setting in the same way as in showSetTargetMsgDialog and
		// turns the switch off.
		alert.setCanceledOnTouchOutside(false);
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
			 	if(keyCode==KeyEvent.KEYCODE_BACK) {
			 		
			 		adapter.changeListDetail(1,ParseLanguage.getParseVlaue("Manual"));
            		MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT, "Manual");
            		
            		MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE, "");
                	MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS, "");
                	
                	switchSelectPrinterType.setChecked(false);
                	
			 		dialog.dismiss();
			 	}
			 	
				return false;
			}
		});
	}
	
	/**
	 * Asks which printer type is in use. Each choice stores the type name in the settings
	 * database. The label and POS/Mobile choices also call the matching getter on mBixolonPrinter
	 * and send MESSAGE_SET_PRINTER_TYPE, carrying intent, to the service manager's handler. Back
	 * finishes the activity, so context must be a MainActivity.
	 */
	static void showSelectPrinterDialog(final Context context, final Intent intent) {
		
		// Language code 0 selects the Korean labels. Any other code uses the default list.
		if(ParseLanguage.getLanguage()==0)
			printerType = PrintSettingsManager.PRINTER_TYPE_KO;
		else
			printerType = PrintSettingsManager.PRINTER_TYPE;
		
		AlertDialog alert = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.settings_select_printer_type)).setItems(printerType ,new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				switch(which) {
				
					case 0: 
					{
						// When settingsManager is null the tap does nothing: no type is stored and
						// no message is sent.
						if(MainActivity.settingsManager!=null) {
							
							// The type is saved before the handler message is sent, so whatever
							// handles MESSAGE_SET_PRINTER_TYPE can already read it back.
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE, "Label Printer");
							MainActivity.mBixolonPrinter.getLabelPrinter();
							MainActivity.mServiceManager.getHandler().obtainMessage(Constants.MESSAGE_SET_PRINTER_TYPE, intent).sendToTarget();
						}
						
						break;
					}
					
					case 1:
					{
						if(MainActivity.settingsManager!=null) {
							
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE, "POS/Mobile Printer");
							MainActivity.mBixolonPrinter.getPrinter();
							MainActivity.mServiceManager.getHandler().obtainMessage(Constants.MESSAGE_SET_PRINTER_TYPE, intent).sendToTarget();
						}
						
						break;
					}
					
					// B-gate only stores the type. No printer object is fetched and no
					// MESSAGE_SET_PRINTER_TYPE message is sent to the handler.
					case 2:
					{
						if(MainActivity.settingsManager!=null) {
							
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE, "B-gate");
						}
						
						break;
					}
					
					default: break;
				}
				
			}
		}).show();
		
		alert.setCanceledOnTouchOutside(false);
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
			 	if(keyCode==KeyEvent.KEYCODE_BACK) {
			 		
			 		((MainActivity)context).finish();
			 		dialog.dismiss();
			 	}
			 	
				return false;
			}
		});
	}
	
	/**
	 * Confirms a change of printer type. OK calls settingsManager.initInfo, sets the change flag
	 * on mServiceManager, returns RESULT_CODE_CHANGE_PRINTER_TYPE with the extra set to "0", and
	 * finishes the screen. context must be a SettingsActivity. Cancel only closes the dialog.
	 */
	static void showChangePrinterTypeDialog(final Context context) {
		
		View view = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		view = inflater.inflate(R.layout.dialog_msg, null);
		
		TextView textViewMsg = (TextView) view.findViewById(R.id.textViewMsg);
		textViewMsg.setText(context.getString(R.string.msg_change_printer_type));
		
		new AlertDialog.Builder(context).setView(view).setTitle(context.getResources().getString(R.string.title_change_printer_type)).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				// These run before setResult and finish, so the settings call and the flag take
				// effect before the caller receives the result.
				MainActivity.settingsManager.initInfo();
				MainActivity.mServiceManager.setChangePrinterType(true);
				
				Intent resultIntent = new Intent();
				resultIntent.putExtra(Constants.RSP_CHANGE_PRINTER_TYPE, "0");
				((SettingsActivity)context).setResult(Constants.RESULT_CODE_CHANGE_PRINTER_TYPE, resultIntent);
				
				((SettingsActivity)context).finish();
				
			}
			
			}).setNegativeButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
			}
		}).show();
	}
	
	/**
	 * Asks to save the current target printer. OK copies the target interface and address from
	 * mServiceManager into the settings database, then finishes the screen, so context must be a
	 * PreviewActivity. Cancel closes the dialog without saving anything.
	 */
	static void showSetTargetPrinter(final Context context) {
		
		View view;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		view = inflater.inflate(R.layout.dialog_msg, null);
		
		TextView textViewMsg = (TextView) view.findViewById(R.id.textViewMsg);
		textViewMsg.setText(context.getString(R.string.msg_set_target_printer));
		
		new AlertDialog.Builder(context).setView(view).setTitle(context.getResources().getString(R.string.settings_connection_mode)).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
				// The values come from the service manager's runtime state, such as those set by
				// showDeviceListDialog after a connection.
				String targetPrinterInterface = MainActivity.mServiceManager.getTargetPrinterInterface();
				String targetPrinterAddress = MainActivity.mServiceManager.getTargetPrinterAddress();
				
				MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE, targetPrinterInterface);
				MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS, targetPrinterAddress);
				
				((PreviewActivity)context).finish();
			}
		}).setNegativeButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
			}
		}).show();
	}
	
	/**
	 * Reports an invalid page selection with a single OK button. OK finishes the PreviewActivity
	 * only in "Not Used" preview mode; otherwise it just closes the dialog.
	 */
	static void showErrorPrintRange(final Context context) {
		
		View view;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		view = inflater.inflate(R.layout.dialog_msg, null);
		
		TextView textViewMsg = (TextView) view.findViewById(R.id.textViewMsg);
		textViewMsg.setText(context.getString(R.string.msg_check_pages));
		
		new AlertDialog.Builder(context).setView(view).setTitle(context.getResources().getString(R.string.settings_connection_mode)).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				String mode = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PREVIEW_MODE);
				if(mode.equals("Not Used"))
					((PreviewActivity)context).finish();
				
			}
		}).show();
	}
	
	/**
	 * Static so that the radio listener and the OK callback can reach the custom-range fields.
	 * Each call to showSelectPrintRange replaces both fields with those of the dialog it builds.
	 */
	static EditText editRangeCustomStart;
	static EditText editRangeCustomEnd;
	
	/**
	 * Edits the page range. The stored value is "All", "Current", or a custom "first-last" such as
	 * "3-7". Endpage is the last valid page, and Integer.MAX_VALUE stands for an unknown page
	 * count. OK saves through settingsManager and shows the result either in row 2 of a
	 * SettingsPOSPrintActivity or in rangeDeatail.
	 */
	static void showSelectPrintRange(final Context context, final int Endpage, final TextView rangeDeatail) {
		
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rangeView = inflater.inflate(R.layout.listview_radio_print_ranges, null);
		
		editRangeCustomStart = (EditText) rangeView.findViewById(R.id.editTextRangeCustomStart);
		editRangeCustomEnd = (EditText) rangeView.findViewById(R.id.editTextRangeCustomEnd);
		
		// Hints are set only when the page count is known. For Endpage 12 the fields show hints
		// "1" and "12".
		if(Endpage!=Integer.MAX_VALUE) {
			editRangeCustomStart.setHint("1");
			editRangeCustomEnd.setHint(Integer.toString(Endpage));
		}
		
		// The custom fields start disabled. They are enabled only when the custom option is
		// chosen, either here from the stored value or later by the listener.
		editRangeCustomStart.setEnabled(false);
		editRangeCustomEnd.setEnabled(false);
		
		RadioButton radioAll = (RadioButton)rangeView.findViewById(R.id.radioAll);
		RadioButton radioCurrent = (RadioButton)rangeView.findViewById(R.id.radioCurrent);
		RadioButton radioRangeCustom = (RadioButton)rangeView.findViewById(R.id.radioRangeCustom);
		
		// Any stored value other than "Current" or "All" is read as a custom range.
		String range = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_RANGE);
		
		if(range.equals("Current")) {
			
			radioCurrent.setChecked(true);
			
			editRangeCustomStart.setEnabled(false);
			editRangeCustomEnd.setEnabled(false);
			
		} else if (range.equals("All")) {
			
			radioAll.setChecked(true);
			
			editRangeCustomStart.setEnabled(false);
			editRangeCustomEnd.setEnabled(false);
			
		} else {
			
			radioRangeCustom.setChecked(true);
			
			editRangeCustomStart.setEnabled(true);
			editRangeCustomEnd.setEnabled(true);
			
			// A custom range must be two parts joined by "-". For example "3-7" splits into "3"
			// and "7", which fill the start and end fields.
			String[] numbers = range.split("-");
			editRangeCustomStart.setText(numbers[0]);
			editRangeCustomEnd.setText(numbers[1]);
		}
		
		final RadioGroup radioGroupPages = (RadioGroup)rangeView.findViewById(R.id.radioGroupRanges);
		
		// Keeps the two custom fields enabled only while the custom option is checked.
		radioGroupPages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	switch (checkedId) {
            	
                case R.id.radioAll:
					editRangeCustomStart.setEnabled(false);
					editRangeCustomEnd.setEnabled(false);
                	break;
                case R.id.radioCurrent:
					editRangeCustomStart.setEnabled(false);
					editRangeCustomEnd.setEnabled(false);
                	break;
                case R.id.radioRangeCustom:
					editRangeCustomStart.setEnabled(true);
					editRangeCustomEnd.setEnabled(true);
                	break;
                default: break;
                }
            }
        });
		
		new AlertDialog.Builder(context).setView(rangeView).setTitle(context.getResources().getString(R.string.settings_range)).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
					// The button checked when OK is pressed decides what is saved. With nothing
					// checked the id is -1, no case matches, and nothing changes.
					int id = radioGroupPages.getCheckedRadioButtonId();
					
					String pageFirst = "";
					String pageEnd = "";
					
					switch(id) {
					        case R.id.radioAll:
					        	
					        	// This is an exact class match, not instanceof, so any other
					        	// context, including a subclass, updates rangeDeatail instead,
					        	// which must then be non-null.
					        	if(context.getClass().equals(SettingsPOSPrintActivity.class)) {
					        		((SettingsPOSPrintActivity)context).changeListDetail(2, ParseLanguage.getParseVlaue("All"));
					        	} else {
					        		rangeDeatail.setText(context.getResources().getString(R.string.settings_range_all));
					        	}
					        	if(MainActivity.settingsManager!=null) {
					        		MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_RANGE, "All");
					        	}
					            break;
					        case R.id.radioCurrent:
					        	
					        	if(context.getClass().equals(SettingsPOSPrintActivity.class)) {
					        		((SettingsPOSPrintActivity)context).changeListDetail(2, ParseLanguage.getParseVlaue("Current"));
					        	} else {
					        		rangeDeatail.setText(context.getResources().getString(R.string.settings_range_current_page));
					        	}
					        	if(MainActivity.settingsManager!=null) {
					        		MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_RANGE, "Current");
					        	}
					            break;
					        case R.id.radioRangeCustom:
					        	
					        	// Entries are trimmed before the empty check and before parsing.
					        	pageFirst = editRangeCustomStart.getText().toString().trim();
					        	pageEnd = editRangeCustomEnd.getText().toString().trim();
					        	
					        	// If either field is blank, a toast is shown and nothing is saved.
					        	if(pageFirst.length() ==0 || pageEnd.length() == 0)
					        		Toast.makeText(context, context.getResources().getString(R.string.msg_check_value), Toast.LENGTH_SHORT).show();
					        	
					        	else if (Integer.parseInt(pageFirst) >= 1 && Integer.parseInt(pageFirst) <= Endpage && Integer.parseInt(pageEnd) >= Integer.parseInt(pageFirst) && Integer.parseInt(pageEnd) <= Endpage) {
							        
					        		// Reached only when 1 ≤ first ≤ Endpage and first ≤ last ≤
					        		// Endpage. With Endpage 10, "3" and "7" are saved as "3-7",
					        		// while "3" and "12" fall to the toast below. With Endpage at
					        		// Integer.MAX_VALUE the upper limits always hold.
					        		if(context.getClass().equals(SettingsPOSPrintActivity.class)) {
						        		((SettingsPOSPrintActivity)context).changeListDetail(2, pageFirst + "-" + pageEnd);
						        	} else {
						        		rangeDeatail.setText(pageFirst + "-" + pageEnd);
						        	}
					        		if(MainActivity.settingsManager!=null) {
					        			MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_RANGE, pageFirst + "-" + pageEnd);
					        		}
					        		
					        	} else {
					        		Toast.makeText(context, context.getResources().getString(R.string.msg_check_value), Toast.LENGTH_SHORT).show();
					        	}
					            break;
					}
					
				}
				}).setNegativeButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
			}
		}).show();
	}
	
	/**
	 * Edits alignment for a SettingsPOSPrintActivity, which context must be. content is the
	 * current text of the row, used only to preselect a button. OK shows the localized label in
	 * row 0 and stores the English name "Left", "Center" or "Right".
	 */
	static void showAlignmentDialog(final Context context, final String content) {

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.listview_radio_alignment, null);
		
		final RadioGroup radioGroupAlignment = (RadioGroup)view.findViewById(R.id.radioGroupAlignment);
		
		// With null content no button is preselected, and OK without a choice saves nothing.
		if(content != null) {
			
			// The localized labels are searched for in content in the order left, center, right,
			// and the first one found is checked.
			if(content.indexOf(context.getResources().getString(R.string.settings_alignment_left)) >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioLeft)).setChecked(true);
			} else if(content.indexOf(context.getResources().getString(R.string.settings_alignment_center)) >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioCenter)).setChecked(true);
			} else if(content.indexOf(context.getResources().getString(R.string.settings_alignment_right)) >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioRight)).setChecked(true);
			}
		}
		
		
		new AlertDialog.Builder(context).setView(view).setTitle(context.getResources().getString(R.string.settings_alignment)).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				int id = radioGroupAlignment.getCheckedRadioButtonId();
				
				switch(id) {
				case R.id.radioLeft:
					
					((SettingsPOSPrintActivity)context).changeListDetail(0, context.getResources().getString(R.string.settings_alignment_left));
					if(MainActivity.settingsManager!=null) {
						MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_ALIGNMENT, "Left");
					}
					
					break;
				case R.id.radioCenter:
					
					((SettingsPOSPrintActivity)context).changeListDetail(0, context.getResources().getString(R.string.settings_alignment_center));
					if(MainActivity.settingsManager!=null) {
						MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_ALIGNMENT, "Center");
					}
					
					break;
				case R.id.radioRight:
					
					((SettingsPOSPrintActivity)context).changeListDetail(0, context.getResources().getString(R.string.settings_alignment_right));
					if(MainActivity.settingsManager!=null) {
						MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_ALIGNMENT, "Right");
					}
					
					break;
				default: break;
				}
			}
		}).setNegativeButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
			}
		}).show();
	}
	
	/**
	 * Edits print width for a SettingsPOSPrintActivity. The choices are presets of 100, 80 or 50
	 * percent, or a custom percent from 1 to 100. OK stores the bare number, such as "80", and
	 * shows the percent text in row 1.
	 */
	static void showWidthDialog(final Context context, String content) {
		
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.listview_radio_width, null);
		
		final RadioGroup radioGroupWidth = (RadioGroup)view.findViewById(R.id.radioGroupWidth);
		
		final EditText editWidth = (EditText)view.findViewById(R.id.editTextWidthCustom);
		
		// The custom field starts disabled with a "%" hint. Only the custom option enables it.
		editWidth.setEnabled(false);
		editWidth.setHint("%");
		
		if(content != null) {
			
			if(content.indexOf(context.getResources().getString(R.string.settings_width_100)) >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioWidthOfAll)).setChecked(true);
			} else if(content.indexOf(context.getResources().getString(R.string.settings_width_80)) >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioWidthOf80)).setChecked(true);
			} else if(content.indexOf(context.getResources().getString(R.string.settings_width_50)) >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioWidthOf50)).setChecked(true);
			} else {
				
				((RadioButton)view.findViewById(R.id.radioWidthOfCustom)).setChecked(true);
				// Content that matches none of the preset labels is treated as custom, and the
				// whole content string is put into the field.
				editWidth.setEnabled(true);
				editWidth.setText(content);
			}
		}
		
		// Enables the field only while the custom option is checked, so a custom value can be
		// typed only in that mode.
		radioGroupWidth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	switch (checkedId) {
            	
                case R.id.radioWidthOfAll:
                	editWidth.setEnabled(false);
                	break;
                case R.id.radioWidthOf80:
                	editWidth.setEnabled(false);
                	break;
                case R.id.radioWidthOf50:
                	editWidth.setEnabled(false);
                	break;
                case R.id.radioWidthOfCustom:
                	editWidth.setEnabled(true);
                	break;
                default: break;
                }
            }
        });
		
		new AlertDialog.Builder(context).setView(view).setTitle(context.getResources().getString(R.string.settings_width)).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				int id = radioGroupWidth.getCheckedRadioButtonId();
				
				switch(id) {
				case R.id.radioWidthOf50:
					
					((SettingsPOSPrintActivity)context).changeListDetail(1, context.getResources().getString(R.string.settings_width_50_percent));
					if(MainActivity.settingsManager!=null) {
						MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH, "50");
					}
					
					break;
				case R.id.radioWidthOf80:
					
					((SettingsPOSPrintActivity)context).changeListDetail(1, context.getResources().getString(R.string.settings_width_80_percent));
					if(MainActivity.settingsManager!=null) {
						MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH, "80");
					}
					
					break;
				case R.id.radioWidthOfAll:
					
					((SettingsPOSPrintActivity)context).changeListDetail(1, context.getResources().getString(R.string.settings_width_100_percent));
					if(MainActivity.settingsManager!=null) {
						MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH, "100");
					}
					
					break;
				case R.id.radioWidthOfCustom:
					
					// A custom width must be an integer from 1 to 100. For example "75" is saved
					// as "75" and shown as "75%", while "0", "150" or a blank field only shows a
					// toast.
					String widthCustom = editWidth.getText().toString().trim();
					
					if(widthCustom.length()>0) {
						
						if(Integer.parseInt(widthCustom) > 0 && Integer.parseInt(widthCustom) <= 100) {
							((SettingsPOSPrintActivity)context).changeListDetail(1, widthCustom + "%");
							if(MainActivity.settingsManager!=null) {
								MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH, widthCustom);
							}
							
						} else {
							Toast.makeText(context, context.getResources().getString(R.string.msg_check_value), Toast.LENGTH_SHORT).show();
						}
						
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.msg_check_value), Toast.LENGTH_SHORT).show();
					}
					
					break;
				default: break;
				}
			}
		}).setNegativeButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
			}
		}).show();
	}
	
	/**
	 * Holds the paper label picked in the open paper dialog. The OK callback saves this value, not
	 * the checked button.
	 */
	static String strLabelPaperDetail;
	/**
	 * Holds the speed picked in the open speed dialog, as text such as "4.0". The OK callback
	 * saves and shows this value.
	 */
	static String strLabelSpeed;
	/**
	 * Edits label paper for a SettingsLabelPrintActivity. The stored value is the localized label
	 * text itself, and OK writes that same text to the database and to row 0.
	 */
	static void showLabelPaperDialog(final Context context) {
		
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.listview_radio_label_paper, null);
		
		// The stored value is matched against the localized gap, continuous and black-mark labels,
		// in that order, to pick the starting button.
		String paper = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER);
		
		if(paper != null) {
			
			if(paper.indexOf(context.getResources().getString(R.string.settings_paper_gap)) >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioGap)).setChecked(true);
			} else if(paper.indexOf(context.getResources().getString(R.string.settings_paper_continuous)) >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioContinuous)).setChecked(true);
			} else if(paper.indexOf(context.getResources().getString(R.string.settings_paper_balck_mark)) >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioBlackMark)).setChecked(true);
			}
		}
		
		final RadioGroup radioGroupLabelPaper = (RadioGroup)view.findViewById(R.id.radioGroupLabelPaper);
		
		// strLabelPaperDetail is what OK saves. It starts as the stored paper (the gap label when
		// none is stored) and changes only when the user picks another button.
		strLabelPaperDetail = paper != null ? paper : context.getResources().getString(R.string.settings_paper_gap);
		
		// Each button change replaces strLabelPaperDetail with the label of the newly checked
		// button.
		radioGroupLabelPaper.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	switch (checkedId) {
            	
                case R.id.radioGap:
                	
                	strLabelPaperDetail = context.getResources().getString(R.string.settings_paper_gap);
                	break;
                case R.id.radioContinuous:
                	
                	strLabelPaperDetail = context.getResources().getString(R.string.settings_paper_continuous);
                	break;
                case R.id.radioBlackMark:
                	
                	strLabelPaperDetail = context.getResources().getString(R.string.settings_paper_balck_mark);
                	break;
                default: break;
                }
            }
        });
		
		new AlertDialog.Builder(context).setView(view).setTitle(context.getResources().getString(R.string.settings_paper)).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			
			// Saves strLabelPaperDetail, which is the stored value or the default unless the user
			// changed the button.
			public void onClick(DialogInterface dialog, int which) {
				
				((SettingsLabelPrintActivity)context).changeListDetail(0, strLabelPaperDetail);
				if(MainActivity.settingsManager!=null) {
					MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER, strLabelPaperDetail);
				}
				
			}
			}).setNegativeButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
			}
		}).show();
	}
	
	/**
	 * Edits label density for a SettingsLabelPrintActivity. The stored value is prefilled, and OK
	 * accepts only an integer from 0 to 20, showing it in row 1. For example "20" is saved, while
	 * "21" or a blank field shows a toast.
	 */
	static void showLabelDensityDialog(final Context context) {
		
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.listview_edittext_1, null);
		final EditText editText = (EditText)view.findViewById(R.id.editText1);
		editText.setHint("0-20");
		
		String density = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_DENSITY);
		
		if(density != null) {
			editText.setText(density);
		}
		
		new AlertDialog.Builder(context).setView(view).setTitle(context.getResources().getString(R.string.settings_density)).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				if(editText.getText().toString().trim().length() > 0) {
					
					String densityValue = editText.getText().toString().trim();
					
				    if(Integer.parseInt(densityValue) >= 0 && Integer.parseInt(densityValue) <= 20) {
				    	
				    	((SettingsLabelPrintActivity)context).changeListDetail(1, densityValue);
						if(MainActivity.settingsManager!=null) {
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_DENSITY, densityValue);
						}
				    	
				    } else {
				    	
				    	Toast.makeText(context, context.getResources().getString(R.string.msg_check_value), Toast.LENGTH_SHORT).show();
				    }
				} else {
					
					Toast.makeText(context, context.getResources().getString(R.string.msg_check_value), Toast.LENGTH_SHORT).show();
				}
					
			}
			}).setNegativeButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
			}
		}).show();
	}
	/**
	 * Edits label speed for a SettingsLabelPrintActivity. Speeds run from 2.5 to 8.0, and the
	 * layout depends on the printer model. OK shows strLabelSpeed followed by the speed-unit
	 * string in row 2 and stores it without a unit, for example "4.0".
	 */
	static void showLabelSpeedDialog(final Context context) {
		
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.listview_radio_label_speed, null);
		
		// Printer models containing "XQ-84" use the alternate layout; with no model known yet, the
		// usual one. Both layouts must use the same radio ids looked up below.
		if(MainActivity.mServiceManager.getPrinterModel() != null && MainActivity.mServiceManager.getPrinterModel().indexOf("XQ-84") >= 0) {
			
			// The view is replaced before any button lookup, so every later findViewById searches
			// this layout.
			view = inflater.inflate(R.layout.listview_radio_label_speed_60, null);
		}
		
		String speed = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_SPEED);
		// OK without a pick keeps the stored speed.
		strLabelSpeed = speed;
		
		if(speed != null) {
			
			// The stored speed is matched by substring in ascending order, and the first hit is
			// checked. The listener is attached only afterwards, so this preselection does not
			// change strLabelSpeed.
			if(speed.indexOf("2.5") >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioSpeed25)).setChecked(true);
			} else if(speed.indexOf("3.0") >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioSpeed30)).setChecked(true);
			} else if(speed.indexOf("4.0") >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioSpeed40)).setChecked(true);
			} else if(speed.indexOf("5.0") >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioSpeed50)).setChecked(true);
			} else if(speed.indexOf("6.0") >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioSpeed60)).setChecked(true);
			} else if(speed.indexOf("7.0") >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioSpeed70)).setChecked(true);
			} else if(speed.indexOf("8.0") >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioSpeed80)).setChecked(true);
			}
		}
		
		// The group is looked up in whichever layout was finally inflated above.
		final RadioGroup radioGroupLabelSpeed = (RadioGroup)view.findViewById(R.id.radioGroupLabelSpeed);
		
		// strLabelSpeed starts as the stored speed, and the listener sets the speed picked.
		radioGroupLabelSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	switch (checkedId) {
            	
                case R.id.radioSpeed25:
                	
                	strLabelSpeed = "2.5";
                	break;
                case R.id.radioSpeed30:
                	
                	strLabelSpeed = "3.0";
                	break;
                case R.id.radioSpeed40:
                	
                	strLabelSpeed = "4.0";
                	break;
                case R.id.radioSpeed50:
                	
                	strLabelSpeed = "5.0";
                	break;
                case R.id.radioSpeed60:
                	
                	strLabelSpeed = "6.0";
                	break;
                case R.id.radioSpeed70:
                	
                	strLabelSpeed = "7.0";
                	break;
                case R.id.radioSpeed80:
                	
                	strLabelSpeed = "8.0";
                	break;
                default: break;
                }
            }
        });
		
		// Pressing OK saves strLabelSpeed, which holds the stored speed unless the listener
		// replaced it with a new pick.
		new AlertDialog.Builder(context).setView(view).setTitle(context.getResources().getString(R.string.settings_speed)).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				((SettingsLabelPrintActivity)context).changeListDetail(2, strLabelSpeed + context.getResources().getString(R.string.settings_speed_unit));
				if(MainActivity.settingsManager!=null) {
					MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_SPEED, strLabelSpeed);
				}
				
			}
			}).setNegativeButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
			}
		}).show();
	}
	
	/**
	 * Edits the label offset for a SettingsLabelPrintActivity. The stored value is prefilled, and
	 * OK accepts only an integer from -100 to 100 inclusive, showing it in row 3. For example
	 * "-100" is saved, while "101" or a blank field shows a toast.
	 */
	static void showLabelOffsetDialog(final Context context) {
		
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.listview_edittext_1, null);
		final EditText editText = (EditText)view.findViewById(R.id.editText1);
		
		String offset = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_OFFSET);
		
		if(offset != null) {
			editText.setText(offset);
		}
		
		new AlertDialog.Builder(context).setView(view).setTitle(context.getResources().getString(R.string.settings_offset)).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				if(editText.getText().toString().trim().length() > 0) {
					
					String offsetValue = editText.getText().toString().trim();
					
				    if(Integer.parseInt(offsetValue) >= -100 && Integer.parseInt(offsetValue) <= 100) {
				    	
				    	((SettingsLabelPrintActivity)context).changeListDetail(3, offsetValue);
						if(MainActivity.settingsManager!=null) {
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_OFFSET, offsetValue);
						}
				    	
				    } else {
				    	
				    	Toast.makeText(context, context.getResources().getString(R.string.msg_check_value), Toast.LENGTH_SHORT).show();
				    }
				} else {
					
					Toast.makeText(context, context.getResources().getString(R.string.msg_check_value), Toast.LENGTH_SHORT).show();
				}
					
			}
			}).setNegativeButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
			}
		}).show();
	}
	
	/**
	 * Edits label paper width and length, both hinted in millimetres, for a
	 * SettingsLabelPrintActivity. OK stores both values and shows "width:W length:L", using the
	 * localized words, in row 4.
	 */
	static void showLabelPaperSizeDialog(final Context context) {
		
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.listview_text_2_edittext_2, null);
		
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		
		final EditText editText1 = (EditText) view.findViewById(R.id.editText1);
		final EditText editText2 = (EditText) view.findViewById(R.id.editText2);
		
		textView1.setText(context.getResources().getString(R.string.settings_width));
		textView2.setText(context.getResources().getString(R.string.settings_length));
		
		editText1.setHint("mm");
		editText2.setHint("mm");
		
		String width = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER_WIDTH);
		String length = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER_LENGTH);
		
		if(width != null) {
			editText1.setText(width);
		}
		
		if(length != null) {
			editText2.setText(length);
		}
		
		new AlertDialog.Builder(context).setView(view).setTitle(context.getResources().getString(R.string.settings_paper_size)).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				// Blank fields fall back to these defaults, so with both fields blank OK saves
				// width "50" and length "400".
				String width = "50";
				String length = "400";
				
				if(editText1.getText().toString().trim().length() > 0)
					width = editText1.getText().toString().trim();
				
				if(editText2.getText().toString().trim().length() > 0)
					length = editText2.getText().toString().trim();

			    // Only the length is range-checked, and the condition comes down to length ≥ 6. A
			    // length of "5" shows a toast, while "6" with a blank width saves "50" and "6".
			    // The width is saved as entered.
			    if(Integer.parseInt(length) > 0 && Integer.parseInt(length) >= 6) {
			    	
			    	String summary = context.getResources().getString(R.string.settings_width) + ":" + width + " " + context.getResources().getString(R.string.settings_length) + ":" + length;
			    	((SettingsLabelPrintActivity)context).changeListDetail(4, summary);
					if(MainActivity.settingsManager!=null) {
						MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER_WIDTH, width);
						MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER_LENGTH, length);
					}
			    	
			    } else {
			    	
			    	Toast.makeText(context, context.getResources().getString(R.string.msg_check_value), Toast.LENGTH_SHORT).show();
			    }
					
			}
			}).setNegativeButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
			}
		}).show();
	}
	
	/**
	 * Edits label margins X and Y for a SettingsLabelPrintActivity. Stored values are prefilled,
	 * and OK stores both and shows "x:X y:Y", using the localized words, in row 5.
	 */
	static void showLabelMarginDialog(final Context context) {
		
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.listview_text_2_edittext_2, null);
		
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		
		final EditText editText1 = (EditText) view.findViewById(R.id.editText1);
		final EditText editText2 = (EditText) view.findViewById(R.id.editText2);
		
		textView1.setText(context.getResources().getString(R.string.settings_x));
		textView2.setText(context.getResources().getString(R.string.settings_y));
		
		String marginX = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_MARGIN_X);
		String marginY = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_MARGIN_Y);
		
		if(marginX != null) {
			editText1.setText(marginX);
		}
		
		if(marginY != null) {
			editText2.setText(marginY);
		}
		
		new AlertDialog.Builder(context).setView(view).setTitle(context.getResources().getString(R.string.settings_margin)).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				// A blank field is saved as "0". For example X "3" with Y blank stores "3" and "0"
				// and shows the summary x:3 y:0.
				String x = "0";
				String y = "0";
				
				if(editText1.getText().toString().trim().length() > 0)
					x = editText1.getText().toString().trim();
				
				if(editText2.getText().toString().trim().length() > 0)
					y = editText2.getText().toString().trim();

			    if(Integer.parseInt(x) >= Integer.MIN_VALUE && Integer.parseInt(x) <= Integer.MAX_VALUE) {
			    	
			    	if(Integer.parseInt(y) >= Integer.MIN_VALUE && Integer.parseInt(y) <= Integer.MAX_VALUE) {
			    		
				    	String summary = context.getResources().getString(R.string.settings_x) + ":" + x + " " + context.getResources().getString(R.string.settings_y) + ":" + y;
				    	
				    	((SettingsLabelPrintActivity)context).changeListDetail(5, summary);
				    	
						if(MainActivity.settingsManager!=null) {
							
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_MARGIN_X, x);
							MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_MARGIN_Y, y);
						}
						
			    	} else {
				    	
				    	Toast.makeText(context, context.getResources().getString(R.string.msg_check_value), Toast.LENGTH_SHORT).show();
				    }
			    	
			    } else {
			    	
			    	Toast.makeText(context, context.getResources().getString(R.string.msg_check_value), Toast.LENGTH_SHORT).show();
			    }
			    
					
			}
			}).setNegativeButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
			}
		}).show();
	}
	
	/**
	 * Edits label print orientation for a SettingsLabelPrintActivity. The starting button comes
	 * from matching the stored value against the localized labels. OK shows the localized label in
	 * row 6 and stores the English text "Bottom to Top" or "Top to Bottom".
	 */
	static void showOrientationDialog(final Context context) {

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.listview_radio_orientation, null);
		
		String value = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_ORIENTATION);
		
		if(value != null) {
			
			if(value.indexOf(context.getResources().getString(R.string.settings_bottom_to_top)) >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioBottomToTop)).setChecked(true);
			} else if(value.indexOf(context.getResources().getString(R.string.settings_top_to_bottom)) >= 0) {
				
				((RadioButton)view.findViewById(R.id.radioTopToBottom)).setChecked(true);
			}
		}
		
		final RadioGroup radioGroupOrientation = (RadioGroup)view.findViewById(R.id.radioGroupOrientation);
		
		new AlertDialog.Builder(context).setView(view).setTitle(context.getResources().getString(R.string.settings_orientation)).setPositiveButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				// With no button checked the id matches no case, so OK stores nothing.
				int id = radioGroupOrientation.getCheckedRadioButtonId();
				
				switch(id) {
				case R.id.radioBottomToTop:
					
					((SettingsLabelPrintActivity)context).changeListDetail(6, context.getResources().getString(R.string.settings_bottom_to_top));
					if(MainActivity.settingsManager!=null) {
						MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_ORIENTATION, "Bottom to Top");
					}
					
					break;
				case R.id.radioTopToBottom:
					
					((SettingsLabelPrintActivity)context).changeListDetail(6, context.getResources().getString(R.string.settings_top_to_bottom));
					if(MainActivity.settingsManager!=null) {
						MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_ORIENTATION, "Top to Bottom");
					}
					
					break;
				default: break;
				}
			}
		}).setNegativeButton(ParseLanguage.getParseVlaue(context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
					
			}
		}).show();
	}
	
	/**
	 * Shows items as a list under the auto-printing path title. The item listener has an empty
	 * body.
	 */
	static void showAutoPrintingFilePathDialog(final Context context, String path, final String[] items) {
		
		new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.title_auto_printing_path)).setItems(items, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
						
			   }
		}).show();
	}
}
