/*
 * Keeps the state of the chosen printer for a print job and searches for candidate printers over
 * Bluetooth, Wi-Fi and USB. searchPrinter runs the three searches one after another on the
 * caller's thread. It filters only the paired-Bluetooth list by the printer type saved in the
 * settings database, then joins the results in the order Bluetooth, Wi-Fi, USB and records how
 * many came from each source. setPrinterModel turns a reported device name into a model string, a
 * maximum print width and a command type; for label models it also sets inch size, DPI and maximum
 * length, which the getters then return. Most other members are accessors over public fields, so
 * code can change these values directly or through the setters.
 */
package com.bixolon.mprint.service;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bixolon.commonlib.connectivity.searcher.BXLBluetooth;
import com.bixolon.commonlib.connectivity.searcher.BXLNetwork;
import com.bixolon.mprint.MainActivity;
import com.bixolon.mprint.R;
import com.bixolon.mprint.db.PrintSettingsManager;
import com.bixolon.mprint.utility.Constants;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class ServiceManager {
	/**
	 * Used as the context for the network search in searchNetworkPrinterTask, so it must be set
	 * before searchWiFiDevices runs; set by the constructor or setActivity.
	 */
	public Activity mActivity = null;
	public Handler mHandler = null;

	/** execution mode **/
	public int executionMode = Constants.MODE_STAND_ALONE;

	/**
	 * Tag for the log lines, which are written only when Constants.DEBUG is true.
	 */
	private static String TAG  = "com.bixolon.mprint.service.ServiceManager";
	
	/** printer connectivity addr **/
	public String targetPrinterAddress;
	/**
	 * Interface string of the chosen printer; read and written only through
	 * get/setTargetPrinterInterface here, which use this field as it is spelled.
	 */
	public String targetPrinterInferface;
	public String targetPrinterName;
	/**
	 * Paper width stored by setPaperWidth; nothing in this class derives it from the model, so it
	 * can differ from mPrintMaxWidth.
	 */
	public int nLWidth;

    /**
     * Current step of a running print, stored and returned unchanged by the
     * setPrintingProcess/getPrintingProcess pair.
     */
    public int nPrtingPrecess;

	/** printer type specification **/
	public int mPrinterType;
	/**
	 * setPrinterModel sets this only for label-type models (2, 3 or 4) and resets it to 0 for an
	 * unknown name; a receipt-type match leaves the previous value in place.
	 */
	public int mPrinterInch;
	/**
	 * Chosen from the MAX_WIDTH constants by every matched branch of setPrinterModel, except the
	 * exact-match branch whose name equals neither form it tests.
	 */
	public int mPrintMaxWidth;
	/**
	 * Takes 203, 300 or 600 from the label branches of setPrinterModel; receipt branches and
	 * unknown names do not touch it.
	 */
	public int mDPI;

    /**
     * Set only by label branches, with values from 304 to 4000; the unit is not stated in this
     * class.
     */
    public int mPrinterMaxLength;

	/**
	 * Print mode string stored and returned as given by setSelectPrinterMode/getSelectPrinterMode;
	 * no value is checked.
	 */
	public String selectPrintMode;
	public int mCopies;
	public String mPrinterModel;

	/**
	 * Together with mEndPage, a page range held only as public fields; no method here reads or
	 * limits them.
	 */
	public int mStartPage;
	public int mEndPage;
	/**
	 * Flag set and read through set/getChangePrinterType; this class does not act on it.
	 */
	public boolean changePrinterType;
	
	/**
	 * Widths in printer dots. The millimetre notes match 8 dots per mm, so 384 / 8 = 48 mm and 832
	 * / 8 = 104 mm.
	 */
	public static final int MAX_WIDTH_2INCH = 384;		// 48mm
	public static final int MAX_WIDTH_3INCH = 512;
	public static final int MAX_WIDTH_4INCH = 832;		// 104mm
    public static final int MAX_WIDTH_400DOT = 400;		// 50mm
    /**
     * 576 / 8 = 72 mm at the same 8 dots per mm; MAX_WIDTH_LABEL_3INCH has the same value.
     */
    public static final int MAX_WIDTH_3INCH_203DPI = 576;		// 72mm
    /**
     * Used by a single 3-inch receipt branch in setPrinterModel, 28 dots wider than the usual 576.
     */
    public static final int MAX_WIDTH_3INCH_203DPI_604DOT = 604;
    /**
     * Same 864 as MAX_WIDTH_LABEL_4INCH_200DPI; here it is used for the one 3-inch receipt branch
     * that uses 300 DPI.
     */
    public static final int MAX_WIDTH_3INCH_300DPI = 864;
    /**
     * Same 432 as MAX_WIDTH_LABEL_2INCH_200DPI (432 / 8 = 54 mm); setPrinterModel uses it for one
     * 2-inch receipt branch.
     */
    public static final int MAX_WIDTH_2INCH_203DPI = 432;		// 54mm
    public static final int MAX_WIDTH_LABEL_2INCH_200DPI = 432; // 54 mm
    public static final int MAX_WIDTH_LABEL_2INCH_300DPI = 678;
    public static final int MAX_WIDTH_LABEL_3INCH = 576;       // 72 mm
    public static final int MAX_WIDTH_LABEL_4INCH_200DPI = 864; // 108 mm
    /**
     * 832 rather than the 864 used by the other 4-inch 203-DPI label branches; only one branch
     * uses it.
     */
    public static final int MAX_WIDTH_LABEL_4INCH_200DPI_XQ840 = 832; // 104 mm
    /**
     * Width for every 4-inch 300-DPI label branch, including the one that sets mDPI to 600.
     */
    public static final int MAX_WIDTH_LABEL_4INCH_300DPI = 1248;

    /**
     * Path stored and returned unchanged by set/getAutoPrintingPDFPath.
     */
    public String autoPrintingPath;
    
    /**
     * Model strings that setPrinterModel tests as substrings of the reported name. Some constants,
     * such as the III and plusIII forms, are stored only as the result of a length test and are
     * never matched directly.
     */
    private static final String SPP_R310 = "SPP-R310";
	private static final String SPP_R210 = "SPP-R210";
	private static final String SPP_R410 = "SPP-R410";
	private static final String SPP_R418 = "SPP-R418";
	private static final String SRP_F310 = "SRP-F310";
	private static final String SRP_F312 = "SRP-F312";
	private static final String SRP_350plusII = "SRP-350plusII";
	private static final String SRP_352plusII = "SRP-352plusII";
    private static final String SRP_330 = "SRP-330";
    private static final String SPP_R220 = "SPP-R220";
    private static final String SRP_350IIOBE = "SRP-350IIOBE";
    private static final String SRP_350II = "SRP-350II";
    private static final String SRP_352II = "SRP-352II";
    private static final String SPP_R400 = "SPP-R400";
    private static final String SRP_275 = "SRP-275";
    private static final String SPP_R300 = "SPP-R300";
    private static final String SPP_R318 = "SPP-R318";
    private static final String SPP_R200II = "SPP-R200II";
    private static final String SPP_R200III = "SPP-R200III";
    private static final String STP_103II = "STP-103II";
    private static final String SRP_150   = "SRP-150";
    private static final String SRP_380  = "SRP-380";
    private static final String SRP_382  = "SRP-382";
    private static final String SRP_383  = "SRP-383";
    private static final String SRP_F310II    = "SRP-F310II";
    private static final String SRP_F312II  = "SRP-F312II";
    private static final String SRP_F313II  = "SRP-F313II";
    private static final String SRP_330II  = "SRP-330II";
    private static final String SRP_350III  = "SRP-350III";
    private static final String SRP_350plusIII  = "SRP-350plusIII";
    private static final String SRP_352III = "SRP-352III";
    private static final String SRP_352plusIII = "SRP-352plusIII";
    private static final String SRP_332II = "SRP-332II";
    private static final String SRP_342II = "SRP-342II";
    private static final String SRP_S300 = "SRP-S300";
    private static final String SRP_Q300 = "SRP-Q300";
    private static final String SRP_Q302 = "SRP-Q302";
    private static final String SRP_QE300 = "SRP-QE300";
    private static final String SRP_QE302 = "SRP-QE302";
    private static final String SRP_E300 = "SRP-E300";
    private static final String SRP_E302 = "SRP-E302";
    private static final String SRP_Q200 = "SRP-Q200";
    private static final String SRP_340II = "SRP-340II";

    /**
     * Three counts in the order Bluetooth, Wi-Fi, USB. Null until searchPrinter first finds a
     * device, and left unchanged by a search that finds nothing.
     */
    int[] mCntInterface;
	
	/** Bluetooth **/
	private Set<BluetoothDevice> bluetoothDeviceSet;
	
	/** wifi **/
	private Set<CharSequence> wifiDeviceSet;
	
	/**
	 * Runs the network search on an AsyncTask but waits for it with get(), so the caller's thread
	 * blocks until the search ends. The two option values are passed to the library as they stand.
	 */
	public String[] searchWiFiDevices() {
		
		// set wifi search option
        BXLNetwork.setWifiSearchOption(5, 1.0F);
		
        // search
        String[] args = null;
		// A fresh task each call, because an AsyncTask instance can be executed only once.
		searchNetworkPrinterTask task = new searchNetworkPrinterTask();
		try {
			// get() rethrows any failure inside doInBackground as ExecutionException. That
			// exception, or an interrupt while waiting, is printed and leaves args null, so the
			// method returns null.
			args = task.execute().get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
        
		return args;
	}

	/**
	 * Both callbacks below are empty, so the search result reaches callers only through the
	 * blocking get() in searchWiFiDevices.
	 */
	private class searchNetworkPrinterTask extends AsyncTask<Integer, Integer, String[]> {

		@Override
		protected String[] doInBackground(Integer... params) {
			// Reads mActivity when it runs in the background, so the activity set at that moment
			// is the one passed to the library.
			Set deviceSet = BXLNetwork.getNetworkPrinters(mActivity, 2);
			String[] args = null;
            // A null set gives null rather than an empty array; searchPrinter counts both as zero
            // Wi-Fi entries.
            if (deviceSet != null){ 
            	// toArray into a String array requires every element to be a String, otherwise it
            	// throws ArrayStoreException, which get() turns into ExecutionException.
            	args = (String[]) deviceSet.toArray(new String[deviceSet.size()]);
            }
            return args;
		}
		
		@SuppressWarnings("unused")
		@Override
		protected void onProgressUpdate(Integer... progress) {
        }

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(final String[] result) {
		}
		
	}
	
	/**
	 * Lists bonded Bluetooth devices, each as name, newline, address. A null set shows a toast and
	 * returns null; an empty set returns an empty array. An IllegalStateException is printed and
	 * shown as a toast, and whatever args holds at that point is returned. Because it shows
	 * toasts, it must run on a thread with a Looper, normally the main thread.
	 */
	public String[] searchBTDevices(Context context) {
		
		String[] args = null;
		
		try {
			Set<BluetoothDevice> pairedDevices = BXLBluetooth.getPairedDevices();
			if(pairedDevices == null) {
				
				Toast.makeText(context, R.string.no_paired, Toast.LENGTH_SHORT).show();
			} else if (pairedDevices != null) {
				// The array is sized from the set before iterating, so count never passes its
				// length.
				args = new String[pairedDevices.size()];
				int count = 0;
				for(Iterator<BluetoothDevice> iterator = pairedDevices.iterator(); iterator.hasNext();) {
					BluetoothDevice bluetoothDevice = iterator.next();
					// getDevPrinterType later searches this combined string for model substrings,
					// so text in either the name or the address can decide which list an entry
					// joins.
					args[count] = bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress();
					count++;
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		return args;
	}
	
	/**
	 * Returns the system device names of attached USB devices that have at least one interface
	 * whose class, subclass and protocol all equal the printer constants. Returns null, not an
	 * empty array, when none match. No device is opened and no permission is requested here.
	 */
	public String[] searchUsbDevices(Context context) {
		
		String[] args = null;
		
		UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE); 
		// A set, so a device with several matching interfaces is listed only once. Its iteration
		// order, and so the order of the result, is not defined.
		HashSet<UsbDevice> deviceSet = new HashSet<UsbDevice>();
        for (final UsbDevice device : mUsbManager.getDeviceList().values()) {
            // Iterate in all the interfaces of this device, searching for those of printer type
            final int cntInterfaces = device.getInterfaceCount();
            for (int i = 0; i < cntInterfaces; i++) {
                final UsbInterface iface = device.getInterface(i);
                // All three values must match; an interface that matches only the class is
                // skipped.
                if (iface.getInterfaceClass() == Constants.PRINTER_INTERFACE_CLASS &&
                        iface.getInterfaceSubclass() == Constants.PRINTER_INTERFACE_SUBCLASS &&
                        iface.getInterfaceProtocol() == Constants.PRINTER_INTERFACE_PROTOCOL) {
                   deviceSet.add(device);
                }
            }
        }
        final int cntDevices = deviceSet.size();
        if (cntDevices > 0) {
        	args = new String[cntDevices];
        	int count = 0;
        	for (final Iterator<UsbDevice> iterator = deviceSet.iterator(); iterator.hasNext();) {
        		UsbDevice usbDevice = iterator.next();
        		// getDeviceName is the same string UsbManager uses as the key in getDeviceList, so
        		// a caller can use it to find the device again.
        		args[count] = usbDevice.getDeviceName();
        		count++;
        	}
        }
		
		return args;
	}

	
	/**
	 * Filters search strings by the printer type saved in the settings database, using
	 * case-sensitive substring tests. One pass counts the matches and a second copies them, so the
	 * result has no empty slots; both passes must use the same test, or the copy overruns the
	 * array or leaves nulls. Returns null when the saved type is neither of the two strings
	 * compared below.
	 */
	public String[] getDevPrinterType(String[] devices){

        int cnt = 0;
        String [] devlist = null;
        // Read on every call, so a change in settings takes effect on the next search without
        // restarting.
        String printerType = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE);
        if(printerType.equals("Label Printer")){
            for(int i = 0 ; i < devices.length ; i++){
                // Label list: any entry that contains the label prefix or one of the three model
                // substrings. An entry that also starts with a receipt prefix still lands here if
                // it holds one of those substrings.
                if( (devices[i].indexOf("SLP") >= 0) || (devices[i].indexOf("L3000") >= 0) || (devices[i].indexOf("L310") >= 0) || (devices[i].indexOf("L410") >= 0) ) {
                    cnt++;
                }
            }
            // Zero matches gives an empty array, which searchPrinter treats the same as no
            // Bluetooth devices.
            devlist = new String[cnt];

            int index = 0;
            for(int i = 0 ; i < devices.length ; i++){
                if( (devices[i].indexOf("SLP") >= 0) || (devices[i].indexOf("L3000") >= 0) || (devices[i].indexOf("L310") >= 0) || (devices[i].indexOf("L410") >= 0) ) {
                    devlist[index] = devices[i];
                    index++;
                }
            }
        }else if(printerType.equals("POS/Mobile Printer")){
            for(int i = 0 ; i < devices.length ; i++){
                // POS list: an entry must contain one of the two receipt prefixes or "BLUETOOTH
                // PRINTER" and none of the label model substrings. An entry with only the label
                // prefix is in neither list, so it is dropped for both types.
                if( (devices[i].indexOf("SPP") >= 0) || (devices[i].indexOf("SRP") >= 0) || (devices[i].indexOf("BLUETOOTH PRINTER") >= 0) ) {
                    if((devices[i].indexOf("L3000") < 0) && (devices[i].indexOf("L3000") < 0) && (devices[i].indexOf("L310") < 0) && (devices[i].indexOf("L410") < 0) ){
                        cnt++;
                    }
                }
            }
            // Sized by the same nested test as the copy loop below, so index ends exactly at cnt.
            devlist = new String[cnt];

            int index = 0;
            for(int i = 0 ; i < devices.length ; i++){
                if( (devices[i].indexOf("SPP") >= 0) || (devices[i].indexOf("SRP") >= 0) || (devices[i].indexOf("BLUETOOTH PRINTER") >= 0) ) {
                    if((devices[i].indexOf("L3000") < 0) && (devices[i].indexOf("L3000") < 0) && (devices[i].indexOf("L310") < 0) && (devices[i].indexOf("L410") < 0) ) {
                        devlist[index] = devices[i];
                        index++;
                    }
                }
            }
        }
        return devlist;
    }
	
	/**
	 * Shows a progress dialog, runs the Bluetooth, Wi-Fi and USB searches in that order, and
	 * returns one array with the Bluetooth entries first, then Wi-Fi, then USB. Only the Bluetooth
	 * list is filtered by printer type. Returns null after closing the dialog when all three come
	 * back empty. The Wi-Fi step blocks until the network task finishes.
	 */
	public String[] searchPrinter(Context context) {
		
		String[] args = null;
		String[] bt = null;
		String[] wifi = null;
		String[] usb = null;

		MainActivity.createDialog(context, context.getResources().getString(R.string.msg_search_printers));

		try {

			// Any exception from the Bluetooth search is swallowed, so Wi-Fi and USB still run and
			// bt stays null.
			bt = searchBTDevices(context);
		} catch (Exception e) {

		}
		wifi = searchWiFiDevices();
		usb = searchUsbDevices(context);

		String[] filtersBt=null;
		// Filtering is skipped for a null or empty list, which leaves filtersBt null and btLength
		// 0.
		if((bt!=null)&&(bt.length!=0)) {
            filtersBt = getDevPrinterType(bt);
        }

		int btLength=0;
        if(filtersBt !=null)
            btLength = filtersBt.length;

		int wifiLength=0;
		if(wifi != null)
			wifiLength = wifi.length;

		int usbLength=0;
		if(usb != null)
			usbLength = usb.length;

		// Example: 2 filtered Bluetooth entries, 0 Wi-Fi and 1 USB give a totalLength of 3, with
		// the USB entry at index 2.
		int totalLength = btLength + wifiLength + usbLength;
		if (totalLength == 0) {
			// error - nothing
			MainActivity.dismissDialog();
			// Returning here skips setCntInterface, so mCntInterface keeps the counts from the
			// previous successful search.
			return null;
		}
		args = new String[totalLength];
		// One index runs through all three copy loops, so each source starts where the previous
		// one ended.
		int index = 0;
		
		// BluetoothDevices
        for (int i = 0 ; i < btLength ; i++){
            args[index] = filtersBt[i];
            if(Constants.DEBUG) Log.i(TAG,"BT Devices : "+args[index]);
            index++;
        }

		// WiFiDevices
		for (int i = 0 ; i < wifiLength ; i++){
			args[index] = wifi[i];
            if(Constants.DEBUG) Log.i(TAG,"WiFi Devices : "+args[index]);
			index++;
		}
		
		// UsbDevices
		for (int i = 0 ; i < usbLength ; i++){
			args[index] = usb[i];
            if(Constants.DEBUG) Log.i(TAG,"USB Devices : "+args[index]);
			index++;
		}

		// save count for interface
		setCntInterface(btLength, wifiLength, usbLength);
		
		// Continuing the example, mCntInterface is now {2, 0, 1}: indexes 0 and 1 are Bluetooth
		// and index 2 is USB.
		MainActivity.dismissDialog();

		return args;
	}
	
	/**
	 * Returns the stored array itself, so a caller that changes it changes the saved counts; null
	 * before the first search that finds anything.
	 */
	public int[] getCntInterface() {
		return mCntInterface;
	}
	
	/**
	 * Replaces the array with a new one on each call, in the fixed order Bluetooth, Wi-Fi, USB
	 * that searchPrinter uses for the joined list.
	 */
	public void setCntInterface(int bt, int wifi, int usb) {
		mCntInterface = new int[]{bt, wifi, usb};
	}

    /**
     * to get execution mode
	 */
	public int getExeMode() {
		return executionMode;
	}
	
	/**
	 * to set execution mode
	 * 
	 * @param mode
	 */
	public void setExeMode(int mode) {
		executionMode = mode;
	}
	
	/**
	 * to set Activity that called service
	 * 
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		// The network task reads mActivity when it runs, so a new activity set here affects only
		// later searches.
		this.mActivity = activity;
	}
	
	/*
	 * to get Activity that called service
	 */
	public Activity getActivity() {
		return mActivity;
	}
	
	/**
	 * to set Handler that called service
	 * 
	 * @param mHandler
	 */
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	/**
	 * to get Handler that called service
	 */
	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * Stores only these two references. Every printer field stays at its Java default (0, null or
	 * false) until set, except executionMode, which starts at MODE_STAND_ALONE.
	 */
	public ServiceManager(Activity activity, Handler handler) {
		this.mActivity = activity;
		this.mHandler = handler;
	}
	
	public int getPrinterType() {
		return mPrinterType;
	}
	
	/**
	 * setPrinterModel calls this with PRINTER_ESCPOS or PRINTER_SLCS; any int is accepted without
	 * a check.
	 */
	public void setPrinterType(int type) {
		this.mPrinterType = type;
	}
	
	public boolean getChangePrinterType() {
		return changePrinterType;
	}
	
	public void setChangePrinterType(boolean change) {
		this.changePrinterType = change;
	}


	public String getSelectPrinterMode(){
		return selectPrintMode;
	}

	public void setSelectPrinterMode(String mode){
		this.selectPrintMode = mode;
	}

	public String getTargetPrinterInterface() {
		return targetPrinterInferface;
	}
	
	public void setTargetPrinterInterface(String targetInterface) {
		this.targetPrinterInferface = targetInterface;
	}
	
	public String getTargetPrinterAddress() {
		return targetPrinterAddress;
	}
	
	public void setTargetPrinterAddress(String mTargetAddr) {
		this.targetPrinterAddress = mTargetAddr;
	}
	
	public String getTargetPrinterName() {
		return targetPrinterName;
	}
	
	public void setTargetPrinterName(String name) {
		this.targetPrinterName = name;
	}

    /**
     * <pre>프린터 실행중 진행단계를 저장하기 위한 변수이다.</pre>
     *
     */
    public void setPrintingProcess(int process) {
        nPrtingPrecess = process;
    }

    /**
     * <pre>프린터 실행중 진행단계를 리턴한다.</pre>
     *
     */
    public int getPrintingProcess() {
        return nPrtingPrecess;
    }

    /**
     * <pre>용지 사이즈 리턴</pre>
     *
     */
    public int getPaperWidth() {
        return nLWidth;
    }

    /**
     * <pre>용지 사이즈 지정</pre>
     *
     */
    public void setPaperWidth(int size) {
        nLWidth = size;
    }
	/**
	 * 2, 3 or 4 after a label match, 0 after an unknown name, and unchanged after a receipt match.
	 */
	public int getPrinterInch() {
		return mPrinterInch;
	}
	
	public int getPrinterMaxWidth() {
		return mPrintMaxWidth;
	}
	
	public int getDPI() {
		return mDPI;
	}

    /**
     * Meaningful only after a label match in setPrinterModel; otherwise it holds 0 or the value
     * from an earlier call.
     */
    public int getPrinterMaxLength() {
        return mPrinterMaxLength;
    }
	
	public String getPrinterModel() {
		return mPrinterModel;
	}
	
	/**
	 * Walks one if/else chain that tests whether name contains each model string, and applies the
	 * first hit, so order matters: a string must be tested before any shorter string it contains.
	 * Receipt branches set only the model, the width and the ESCPOS type; label branches also set
	 * inch, DPI and maximum length. A null name throws inside the try and leaves every field as it
	 * was.
	 */
	public void setPrinterModel(String name) {
		
		if(Constants.DEBUG)Log.e(TAG,"++ [S] setPrinterModel(modelName : "+name+") ++");
		
		try {
            if(name.indexOf(SPP_R200II) >= 0) {
				// As for the other II/III models, names containing SPP-R200II with 12 or more
				// characters are recorded as SPP-R200III, shorter ones as SPP-R200II.
				if(name.length() >= 12) {
					mPrinterModel = SPP_R200III;
					if(Constants.DEBUG) Log.d(TAG,SPP_R200III);
				} else {
					mPrinterModel = SPP_R200II;
					if(Constants.DEBUG) Log.d(TAG,SPP_R200II);
				}
				// Both results of the length test share the 384-dot 2-inch width.
				mPrintMaxWidth = MAX_WIDTH_2INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
			} else if(name.indexOf(SPP_R300) >= 0) {
				mPrinterModel = SPP_R300;
				if(Constants.DEBUG) Log.d(TAG,SPP_R300);
                mPrintMaxWidth = MAX_WIDTH_3INCH_203DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
			} else if(name.indexOf(SPP_R310) >= 0) {
				mPrinterModel = SPP_R310;
				if(Constants.DEBUG) Log.d(TAG,SPP_R310);
                mPrintMaxWidth = MAX_WIDTH_3INCH_203DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
			} else if(name.indexOf(SPP_R318) >= 0) {
				mPrinterModel = SPP_R318;
				if(Constants.DEBUG) Log.d(TAG,SPP_R318);
                mPrintMaxWidth = MAX_WIDTH_3INCH_203DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
			} else if(name.indexOf(SPP_R400) >= 0) {
				mPrinterModel = SPP_R400;
				if(Constants.DEBUG) Log.d(TAG,SPP_R400);
                mPrintMaxWidth = MAX_WIDTH_4INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
			} else if(name.indexOf(SPP_R410) >= 0) {
				mPrinterModel = SPP_R410;
				if(Constants.DEBUG) Log.d(TAG,SPP_R410);
                mPrintMaxWidth = MAX_WIDTH_4INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
			} else if(name.indexOf(SPP_R418) >= 0) {
				mPrinterModel = SPP_R418;
				if(Constants.DEBUG) Log.d(TAG,SPP_R418);
                mPrintMaxWidth = MAX_WIDTH_4INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
			} else if(name.indexOf(SPP_R210) >= 0) {
				mPrinterModel = SPP_R210;
				if(Constants.DEBUG) Log.d(TAG,SPP_R210);
                mPrintMaxWidth = MAX_WIDTH_2INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
			}else if(name.indexOf(SPP_R220) >= 0) {
				mPrinterModel = SPP_R220;
				if(Constants.DEBUG) Log.d(TAG,SPP_R220);
                mPrintMaxWidth = MAX_WIDTH_2INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
			} else if(name.indexOf(SRP_350IIOBE) >= 0) {
                mPrinterModel = SRP_350IIOBE;
                if(Constants.DEBUG) Log.d(TAG, SRP_350IIOBE);
                mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
            } else if(name.indexOf(SRP_350II) >= 0) {
                // Length counts the whole name, so any characters after the model also count. The
                // 9-character constant alone stays II, while any matching name of 11 or more
                // characters is stored as III.
                if(name.length() >= 11){
                    mPrinterModel = SRP_350III;
                    if(Constants.DEBUG) Log.d(TAG, SRP_350III);
                } else {
                    mPrinterModel = SRP_350II;
                    if(Constants.DEBUG) Log.d(TAG, SRP_350II);
                }
                mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
            } else if(name.indexOf(SRP_352II) >= 0) {
                if(name.length() >= 11){
                    mPrinterModel = SRP_352III;
                    if(Constants.DEBUG) Log.d(TAG, SRP_352III);
                } else {
                    mPrinterModel = SRP_352II;
                    if(Constants.DEBUG) Log.d(TAG, SRP_352II);
                }
                mPrintMaxWidth = MAX_WIDTH_3INCH_203DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
			} else if(name.indexOf(SRP_350plusII) >= 0) {
                // The matched constant has 13 characters, so a name equal to it stays plusII and
                // only names of 15 or more characters become plusIII.
                if(name.length() >= 15){
                    mPrinterModel = SRP_350plusIII;
                    if(Constants.DEBUG) Log.d(TAG, SRP_350plusIII);
                } else {
                    mPrinterModel = SRP_350plusII;
                    if(Constants.DEBUG) Log.d(TAG, SRP_350plusII);
                }
                mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
			} else if(name.indexOf(SRP_352plusII) >= 0) {
                if(name.length() >= 15){
                    mPrinterModel = SRP_352plusIII;
                    if(Constants.DEBUG) Log.d(TAG, SRP_352plusIII);
                } else {
                    mPrinterModel = SRP_352plusII;
                    if(Constants.DEBUG) Log.d(TAG, SRP_352plusII);
                }
                mPrintMaxWidth = MAX_WIDTH_3INCH_203DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
			} else if(name.indexOf(SRP_F310) >= 0) {
                // The matched constant has 8 characters; any matching name of 10 or more is stored
                // as the II form.
                if(name.length() >= 10){
                    mPrinterModel = SRP_F310II;
                    if(Constants.DEBUG) Log.d(TAG, SRP_F310);
                }else {
                    mPrinterModel = SRP_F310;
                    if(Constants.DEBUG) Log.d(TAG, SRP_F310);
                }
				mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
			} else if(name.indexOf(SRP_F312) >= 0) {
                if(name.length() >= 10) {
                    mPrinterModel = SRP_F312II;
                    if(Constants.DEBUG) Log.d(TAG, SRP_F312II);
                } else {
                    mPrinterModel = SRP_F312;
                    if(Constants.DEBUG) Log.d(TAG, SRP_F312);
                }
				mPrintMaxWidth = MAX_WIDTH_3INCH_203DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
			}  else if(name.indexOf(SRP_F313II) >= 0) {
                mPrinterModel = SRP_F313II;
                if(Constants.DEBUG) Log.d(TAG, SRP_F313II);
                mPrintMaxWidth = MAX_WIDTH_3INCH_203DPI_604DOT;
                setPrinterType(Constants.PRINTER_ESCPOS);
            } else if(name.indexOf(SRP_330) >= 0) {
                // The matched constant has 7 characters, and the threshold is 9. The 332II, 340II
                // and 342II strings do not contain it, so their branches below are still reached.
                if(name.length() >= 9){
                    mPrinterModel = SRP_330II;
                    if(Constants.DEBUG) Log.d(TAG, SRP_330II);
                } else{
                    mPrinterModel = SRP_330;
                    if(Constants.DEBUG) Log.d(TAG, SRP_330);
                }
                mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
            } else if(name.indexOf(SRP_332II) >= 0) {
                mPrinterModel = SRP_332II;
                if(Constants.DEBUG) Log.d(TAG, SRP_332II);
                mPrintMaxWidth = MAX_WIDTH_3INCH_203DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
            } else if(name.indexOf(SRP_340II) >= 0) {
                mPrinterModel = SRP_340II;
                if(Constants.DEBUG) Log.d(TAG, SRP_340II);
                mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
            } else if(name.indexOf(SRP_342II) >= 0) {
                mPrinterModel = SRP_342II;
                if(Constants.DEBUG) Log.d(TAG, SRP_342II);
                mPrintMaxWidth = MAX_WIDTH_3INCH_203DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
			}else if(name.indexOf(SRP_275) >= 0) {
				mPrinterModel = SRP_275;
				if(Constants.DEBUG) Log.d(TAG, SRP_275);
                mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
			}else if(name.indexOf(SRP_150) >= 0) {
				mPrinterModel = SRP_150;
				if(Constants.DEBUG) Log.d(TAG, SRP_150);
                mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
			}else if(name.indexOf(STP_103II) >= 0) {
                mPrinterModel = STP_103II;
                if(Constants.DEBUG) Log.d(TAG, STP_103II);
                mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
            }else if(name.indexOf(SRP_380) >= 0) {
                mPrinterModel = SRP_380;
                if(Constants.DEBUG) Log.d(TAG, SRP_380);
                mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
			}else if(name.indexOf(SRP_382) >= 0) {
                mPrinterModel = SRP_382;
                if(Constants.DEBUG) Log.d(TAG, SRP_382);
                mPrintMaxWidth = MAX_WIDTH_3INCH_203DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
            }else if(name.indexOf(SRP_383) >= 0) {
                mPrinterModel = SRP_383;
                if(Constants.DEBUG) Log.d(TAG, SRP_383);
                // The only receipt branch that uses the 864-dot width.
                mPrintMaxWidth = MAX_WIDTH_3INCH_300DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
            } else if(name.indexOf(SRP_S300) >= 0){
                mPrinterModel = SRP_S300;
                if(Constants.DEBUG)   Log.d(TAG, SRP_S300);
                mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
            } else if(name.indexOf(SRP_Q300) >= 0){
                mPrinterModel = SRP_Q300;
                if(Constants.DEBUG)   Log.d(TAG, SRP_Q300);
                mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
            }else if(name.indexOf(SRP_Q302) >= 0){
                mPrinterModel = SRP_Q302;
                if(Constants.DEBUG)   Log.d(TAG, SRP_Q302);
                mPrintMaxWidth = MAX_WIDTH_3INCH_203DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
            }else if(name.indexOf(SRP_QE300) >= 0){
                mPrinterModel = SRP_QE300;
                if(Constants.DEBUG)   Log.d(TAG, SRP_QE300);
                mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
            }else if(name.indexOf(SRP_QE302) >= 0){
                mPrinterModel = SRP_QE302;
                if(Constants.DEBUG)   Log.d(TAG, SRP_QE302);
                mPrintMaxWidth = MAX_WIDTH_3INCH_203DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
            }else if(name.indexOf(SRP_E300) >= 0){
                mPrinterModel = SRP_E300;
                if(Constants.DEBUG)   Log.d(TAG, SRP_E300);
                mPrintMaxWidth = MAX_WIDTH_3INCH;
                setPrinterType(Constants.PRINTER_ESCPOS);
            }else if(name.indexOf(SRP_E302) >= 0){
                mPrinterModel = SRP_E302;
                if(Constants.DEBUG)   Log.d(TAG, SRP_E302);
                mPrintMaxWidth = MAX_WIDTH_3INCH_203DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
            }else if(name.indexOf(SRP_Q200) >= 0){
                mPrinterModel = SRP_Q200;
                if(Constants.DEBUG)   Log.d(TAG, SRP_Q200);
                // The only receipt branch that uses the 432-dot width.
                mPrintMaxWidth = MAX_WIDTH_2INCH_203DPI;
                setPrinterType(Constants.PRINTER_ESCPOS);
			}else if(name.indexOf("SLP-T400") >= 0) {
				mPrinterModel = "SLP-T400";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-T400");
			} else if(name.indexOf("SLP-D400") >= 0) {
				mPrinterModel = "SLP-D400";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-D400");
			} else if(name.indexOf("SLP-T403") >= 0) {
				mPrinterModel = "SLP-T403";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 440;
				if(Constants.DEBUG) Log.d(TAG,"SLP-T403");
			}else if(name.indexOf("SLP-D403") >= 0) {
				mPrinterModel = "SLP-D403";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 440;
				if(Constants.DEBUG) Log.d(TAG,"SLP-D403");
			}else if(name.indexOf("SLP-TX400") >= 0) {
				mPrinterModel = "SLP-TX400";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-TX400");
			}else if(name.indexOf("SLP-TX403") >= 0) {
				mPrinterModel = "SLP-TX403";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-TX403");
			}else if(name.indexOf("SLP-D220") >= 0) {
				mPrinterModel = "SLP-D220";
				mPrinterInch = 2;
				mPrintMaxWidth = MAX_WIDTH_LABEL_2INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 2000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-D220");
			}else if(name.indexOf("SLP-D223") >= 0) {
				mPrinterModel = "SLP-D223";
				mPrinterInch = 2;
				mPrintMaxWidth = MAX_WIDTH_LABEL_2INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 440;
				if(Constants.DEBUG) Log.d(TAG,"SLP-D223");
			}else if(name.indexOf("SLP-DX220") >= 0) {
				mPrinterModel = "SLP-DX220";
				mPrinterInch = 2;
				mPrintMaxWidth = MAX_WIDTH_LABEL_2INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 2000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-DX220");
			}else if(name.indexOf("SLP-DX223") >= 0) {
				mPrinterModel = "SLP-DX223";
				mPrinterInch = 2;
				mPrintMaxWidth = MAX_WIDTH_LABEL_2INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-DX223");
			}else if(name.indexOf("SLP-D420") >= 0) {
				mPrinterModel = "SLP-D420";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-D420");
			}else if(name.indexOf("SLP-D423") >= 0) {
				mPrinterModel = "SLP-D423";
				mPrinterInch = 4;
                mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_300DPI;
                setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 440;
				if(Constants.DEBUG) Log.d(TAG,"SLP-D423");
			}else if(name.indexOf("SLP-DX420") >= 0) {
				mPrinterModel = "SLP-DX420";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-DX420");
			}else if(name.indexOf("SLP-DX423") >= 0) {
				mPrinterModel = "SLP-DX423";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-DX423");
			}else if(name.indexOf("SRP-770") >= 0) {
				// Exact equals is used here instead of contains. A name that contains the outer
				// string but equals neither form sets nothing, and every field keeps its previous
				// value.
				if(name.equals("SRP-770II")) {
					mPrinterModel = "SRP-770II";
					mPrinterInch = 4;
					mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI;
					setPrinterType(Constants.PRINTER_SLCS);
					mDPI = 203;
					mPrinterMaxLength = 304;
					if(Constants.DEBUG) Log.d(TAG,"SRP-770II");
				} else if(name.equals("SRP-770III")) {
					mPrinterModel = "SRP-770III";
					mPrinterInch = 4;
					mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI;
					setPrinterType(Constants.PRINTER_SLCS);
					mDPI = 203;
					mPrinterMaxLength = 1000;
					if(Constants.DEBUG) Log.d(TAG,"SRP-770III");
				}
			} else if(name.indexOf("SRP-E770III") >= 0) {
				mPrinterModel = "SRP-E770III";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"SRP-E770III");
			}else if(name.indexOf("SLP-TX420") >= 0) {
				mPrinterModel = "SLP-TX420";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 2000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-TX420");
			}else if(name.indexOf("SLP-TX423") >= 0) {
				mPrinterModel = "SLP-TX423";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 2000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-TX423");
			}else if(name.indexOf("SLP-TX220") >= 0) {
				mPrinterModel = "SLP-TX220";
				mPrinterInch = 2;
				mPrintMaxWidth = MAX_WIDTH_LABEL_2INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 2000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-TX220");
			}else if(name.indexOf("SLP-TX223") >= 0) {
				mPrinterModel = "SLP-TX223";
				mPrinterInch = 2;
				mPrintMaxWidth = MAX_WIDTH_LABEL_2INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 2000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-TX223");
			}else if(name.indexOf("SLP-DL410") >= 0) {
				mPrinterModel = "SLP-DL410";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 2000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-DL410");
			}else if(name.indexOf("SLP-DL413") >= 0) {
				mPrinterModel = "SLP-DL413";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 2000;
				if(Constants.DEBUG) Log.d(TAG,"SLP-DL413");
			}else if(name.indexOf("SPP-L3000") >= 0) {
				mPrinterModel = "SPP-L3000";
				mPrinterInch = 3;
				mPrintMaxWidth = MAX_WIDTH_LABEL_3INCH;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"SPP-L3000");
			}else if(name.indexOf("SPP-L310") >= 0) {
				mPrinterModel = "SPP-L310";
				mPrinterInch = 3;
				mPrintMaxWidth = MAX_WIDTH_LABEL_3INCH;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"SPP-L310");
			}else if(name.indexOf("SPP-L410") >= 0) {
				mPrinterModel = "SPP-L410";
				mPrinterInch = 4;
				// Takes the 832-dot receipt width constant rather than a label width constant.
				mPrintMaxWidth = MAX_WIDTH_4INCH;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"SPP-L410");
			}else if(name.indexOf("XM7-20") >= 0) {
				mPrinterModel = "XM7-20";
				mPrinterInch = 2;
				mPrintMaxWidth = MAX_WIDTH_LABEL_2INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"XM7-20");
			}else if(name.indexOf("XT5-40") >= 0) {
				mPrinterModel = "XT5-40";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 4000;
				if(Constants.DEBUG) Log.d(TAG,"XT5-40");
			}else if(name.indexOf("XT5-43") >= 0) {
				mPrinterModel = "XT5-43";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 2500;
				if(Constants.DEBUG) Log.d(TAG,"XT5-43");
			}else if(name.indexOf("XT5-46") >= 0) {
				mPrinterModel = "XT5-46";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				// The only branch that sets 600 DPI; it pairs that with the 1248-dot width.
				mDPI = 600;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"XT5-46");
			}else if(name.indexOf("XQ-840") >= 0) {
				mPrinterModel = "XQ-840";
				mPrinterInch = 4;
				// The only user of the separate 832-dot label constant.
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI_XQ840;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"XQ-840");
			}else if(name.indexOf("XQ-843") >= 0) {
				mPrinterModel = "XQ-843";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"XQ-843");
			}else if(name.indexOf("XL5-40") >= 0) {
				mPrinterModel = "XL5-40";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"XL5-40");
			}else if(name.indexOf("XL5-43") >= 0) {
				mPrinterModel = "XL5-43";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"XL5-43");
			}else if(name.indexOf("XD5-40") >= 0) {
				mPrinterModel = "XD5-40";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_200DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 203;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"XD5-40");
			}else if(name.indexOf("XD5-43") >= 0) {
				mPrinterModel = "XD5-43";
				mPrinterInch = 4;
				mPrintMaxWidth = MAX_WIDTH_LABEL_4INCH_300DPI;
				setPrinterType(Constants.PRINTER_SLCS);
				mDPI = 300;
				mPrinterMaxLength = 1000;
				if(Constants.DEBUG) Log.d(TAG,"XD5-43");
			}else {
				mPrinterModel = "";
                mPrinterInch = 0;
			}
		} catch (Exception e) {
			// Catches anything thrown, such as a NullPointerException for a null name, so the
			// method never throws; the message is logged only when Constants.DEBUG is true.
			if(Constants.DEBUG) Log.e(TAG, "e : " + e.getMessage());
		}

	}

    /**
     * Returns whatever setAutoPrintingPDFPath last stored, or null if it has not been called.
     */
    public String getAutoPrintingPDFPath() {
        return autoPrintingPath;
    }

    public void setAutoPrintingPDFPath(String path) {
        this.autoPrintingPath = path;
    }
}
