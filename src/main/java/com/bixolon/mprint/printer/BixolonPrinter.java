package com.bixolon.mprint.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.connectivity.BluetoothLEService;
import com.bixolon.commonlib.connectivity.BluetoothService;
import com.bixolon.commonlib.connectivity.ConnectivityManager;
import com.bixolon.commonlib.connectivity.NetworkService;
import com.bixolon.commonlib.connectivity.USBService;
import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.emul.SLCSEmul;
import com.bixolon.commonlib.emul.image.LabelImage;
import com.bixolon.commonlib.emul.image.PosImage;
import com.bixolon.mprint.MainActivity;
import com.bixolon.mprint.R;
import com.bixolon.mprint.db.DBInfoManager;
import com.bixolon.mprint.db.PrintSettingsManager;
import com.bixolon.mprint.service.ParseLanguage;
import com.bixolon.mprint.utility.BXLUtility;
import com.bixolon.pdflib.PdfCore;
import com.bixolon.pdflib.PdfDocument;
import com.bixolon.pdflib.util.Size;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

import static com.bixolon.mprint.utility.Constants.DEBUG;

/**
 * This class shares printer method.
 */
public class BixolonPrinter
{
    static {
        try {
            // Loaded once, when the class is first used.
            System.loadLibrary("bxl_common");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so every instance shares one connection flag.
     */
    public static boolean mIsConnected;

    String TAG = BixolonPrinter.class.getName();
    Context mContext = null;
    public ConnectivityManager connectivityManager = null;
    EscPosEmul escPosEmul = null;
    SLCSEmul slcsEmul = null;
    PosImage posImage = null;
    LabelImage labelImage = null;
    private PdfDocument pdfDoc = null;
    private Size pageSize;
    private PdfCore pdfCore = null;
    private ParcelFileDescriptor pfd = null;
    /**
     * Marker value passed as paperLength to request the test-page label length.
     */
    int TEST_PAGE_MODE = 65535;


    public BixolonPrinter(Context context)
    {

        mContext = context;
        pdfCore = new PdfCore(mContext);
    }

    /**
     * This method returns EscPosEmul instance.<br>
     * When this method is called, EscPosEmul instance is returned.
     *
     * @return EscPosEmul instance
     */
    public EscPosEmul getPrinter()
    {
        return escPosEmul;
    }

    /**
     * This method returns SLCSEmul instance.<br>
     * When this method is called, SLCSEmul instance is returned.
     *
     * @return SLCSEmul instance
     */
    public SLCSEmul getLabelPrinter()
    {
        return slcsEmul;
    }

    /**
     * This method opens a connection for printer by the interface type and the address.
     * <p>
     * @see #closePrinter()
     * <p>
     * @param context  The application context.
     * @param interfaceType  0: Bluetooth, 1: Network, 2: USB, 3: Bluetooth LE.
     * @param mAddress  address of printer.
     *
     * @return Result code.
     */
    public int openPrinter(Context context, int interfaceType, String mAddress)
    {
        if (DEBUG)
            Log.d(TAG, "[S] openPrinter( interfaceType :" + interfaceType + ", mAddress :" + mAddress + ")");

        int result = 0;

        switch (interfaceType) {

            case 0: // Bluetooth
                connectivityManager = new BluetoothService(context);
                result = connectivityManager.connect(mAddress, 9100, 0, false);
                break;
            case 1: // Network
                // connect runs on the calling thread. permitAll lifts the StrictMode checks that
                // would otherwise reject network I/O there. The new policy stays on this thread
                // after the method returns.
                if (Build.VERSION.SDK_INT >= 24) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }

                connectivityManager = new NetworkService(context);
                result = connectivityManager.connect(mAddress, 9100, 0, false);
                break;
            case 2: // USB
                connectivityManager = new USBService(context);
                result = connectivityManager.connect(mAddress, 9100, 0, false);
                break;
            case 3: // Bluetooth LE
                connectivityManager = new BluetoothLEService(context);
                result = connectivityManager.connect(mAddress, 9100, 0, false);
                break;
            default:
                break;

        }

        // The flag is set before the result is checked. It stays true only when connect returned 0
        // and the model check passed. When the check fails, the link is dropped and -1 returned.
        mIsConnected = true;

        if (result != 0) {
            mIsConnected = false;
            return result;
        }
        // check printer
        if (checkPrinter()) {
            // Only classic Bluetooth gets a packet size and delay. The other transports keep their
            // defaults.
            if (connectivityManager instanceof BluetoothService) {
                connectivityManager.setMaxPacketSize(500);
                connectivityManager.setDelayTime(50);
            }
        } else {
            mIsConnected = false;
            connectivityManager.disconnect();
            connectivityManager = null;
            result = -1;
        }

        if (DEBUG)
            Log.i(TAG, "++ [E] openPrinter() " + result);
        return result;
    }


    /**
     * This method checks whether the printer is available.
     * <p>
     *
     *
     * @return result.
     * @return true<br>
     *				its model is valid.
     * @return false<br>
     *				its model is invalid.
     */
    public boolean checkPrinter()
    {
        if (DEBUG)
            Log.e(TAG, "++ checkPrinter() ++");

        boolean result;

        // Only the exact text "POS/Mobile Printer" selects the POS path; any other stored type is
        // treated as a label printer. The emulator fields are assigned only on success, so after a
        // failed check the getters return whatever was set before, possibly null.
        if (MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE).equals("POS/Mobile Printer")) {
            result = checkPosPrinterModel();
            if (result) {
                escPosEmul = EscPosEmul.getInstance();
                escPosEmul.AddGSa_AutoStatusBack(false);
            }
        } else {
            result = checkLabelPrinterModel();
            if (result)
                slcsEmul = SLCSEmul.getInstance();
        }


        return result;
    }

    public boolean checkPosPrinterModel()
    {
        if (DEBUG)
            Log.e(TAG, "++ checkPos() ++");
        boolean ret = true;

        byte[] data = null;
        ByteBuffer bufData = ByteBuffer.allocate(512);

        String modelRequest = new String(new byte[]{0x1D, 'I', 'C'});

        connectivityManager.write(modelRequest.getBytes());

        // read until the response ends with 0x5F 0x00
        do {
            data = connectivityManager.read(2000);
            if (data == null) {
                break;
            }

            if (DEBUG) Log.i(TAG, "recv [ " + data.length + "] : " + BXLHelper.Bytes2Hex(data, data.length, false));

            bufData.put(data);

        } while (bufData.position() <= 2 || !((bufData.get(bufData.position() - 2) == 0x5F) && (bufData.get(bufData.position() - 1) == 0x00)));

        String strMode = null;
        if (bufData.position() == 0) {
            ret = false;
        } else {
            // Only the received reply, '_' and the model without the closing NUL, goes to
            // setPrinterModel, whose length rules count that '_'. A null model afterwards counts
            // as failure.
            strMode = new String(bufData.array(), 0, bufData.position()).trim();

            MainActivity.mServiceManager.setPrinterModel(strMode);

            if (MainActivity.mServiceManager.getPrinterModel() == null) ret = false;
        }


        return ret;
    }


    /**
     * This method checks whether the printer is available.
     * <p>
     *
     *
     * @return result.
     * @return true<br>
     *				its model is valid.
     * @return false<br>
     *				its model is invalid.
     */
    public boolean checkLabelPrinterModel()
    {
        if (DEBUG)
            Log.e(TAG, "++ [S] checkLabelPrinterModel() ++");
        boolean ret = true;

        byte[] data = null;
        ByteBuffer bufData = ByteBuffer.allocate(50);

        byte[] bytesCmd = new byte[]{0x0D, 0x0A};
        String modelRequest = "^PI0" + new String(bytesCmd);

        connectivityManager.write(modelRequest.getBytes());

        // read until the response ends with CR LF
        do {
            data = connectivityManager.read(3000);
            if (data == null) {
                break;
            }

            if (DEBUG) Log.i(TAG, "data [ " + data.length + "] : " + BXLHelper.Bytes2Hex(data, data.length, false));

            bufData.put(data);

        } while (bufData.position() <= 2 || !((bufData.get(bufData.position() - 2) == 0x0D) && (bufData.get(bufData.position() - 1) == 0x0A)));

        if (bufData.position() == 0) {
            ret = false;
        } else {
            if (DEBUG)
                Log.i(TAG, "bufData [ " + bufData.capacity() + "] : " + BXLHelper.Bytes2Hex(bufData.array(), bufData.position(), false));
            String strRead = null;

            // Only the received reply, without its CR LF, is the model name.
            strRead = new String(bufData.array(), 0, bufData.position()).trim();

            MainActivity.mServiceManager.setPrinterModel(strRead);

            if (MainActivity.mServiceManager.getPrinterModel() == null) ret = false;
        }

        if (DEBUG) Log.e(TAG, "++ [E] checkLabelPrinterModel() : result = " + ret + "++");

        return ret;
    }


    /**
     * This method checks whether the connection is established with the printer.<br>
     * It returns the current connection status with the printer.
     * <p>
     * @return Connection status.
     */
    public int isConnected()
    {
        if (DEBUG)
            Log.i(TAG, "++ [S] isConnected()++");
        // Returns 0 when openPrinter has not created a manager.
        int result = 0;

        if (connectivityManager != null) {
            result = connectivityManager.getConnectionState();
        }

        if (DEBUG)
            Log.i(TAG, "++ [E] isConnected() : " + result);
        return result;
    }


    /**
     * This method closes the connection for printer.
     * </p>
     * <p>
     * @see #openPrinter(Context context, int interfaceType, String address)
     * <p>
     * @return Closing the connection result.
     */
    public int closePrinter()
    {
        if (DEBUG)
            Log.i(TAG, "++ [S]closePrinter()++");

        int result = 0;

        if (connectivityManager != null) {
            result = connectivityManager.disconnect();
        }
        // When no connection was ever opened, result stays 0, so the flag is cleared anyway. The
        // manager is kept, so isConnected still asks it for its state.
        if (result == 0) {
            mIsConnected = false;
        }
        if (DEBUG)
            Log.i(TAG, "++ [E] closePrinter() " + result);

        return result;

    }


    /**
     * This method prints a test page.
     * </p>
     * <p>
     * @return Result of TestPage printing.
     */
    public int printTestPage()
    {
        if (DEBUG)
            Log.i(TAG, "++ [S] printTestPage()");

        int result = 0;

        Bitmap logo = ((BitmapDrawable) MainActivity.mServiceManager.getActivity().getResources().getDrawable(R.drawable.bixolon)).getBitmap();

        posImage = PosImage.getInstance();

        int align = 0;

        if (posImage.Load(logo) == true) {
            int width = 300;
            int brightness = 50;


            posImage.MakeRLE(width, align, brightness, 0, 128, 1, -1);

            byte[] data = posImage.PopAll();

            if (data != null && data.length > 0)
                escPosEmul.PushBack(data, data.length);
        }
        String strESC = new String(new byte[]{0x1B, '|'});
        String strBold = strESC + "1hC";
        String strSize = strESC + "1vC";

        String testText = "Test1\n";
        escPosEmul.AddGSExMark_Size((byte) 0x00);
        escPosEmul.PushBack(testText.getBytes(), testText.getBytes().length);

        // Size, emphasis, reverse and underline are switched on and off between the lines, so each
        // copy of the text shows a different combination of styles.
        escPosEmul.AddESCE_Emphasized((byte) 0x01);
        escPosEmul.PushBack(testText.getBytes(), testText.getBytes().length);

        escPosEmul.AddGSExMark_Size((byte) 0x11);
        escPosEmul.AddESCE_Emphasized((byte) 0x00);
        escPosEmul.AddGSB_Reverse((byte) 0x01);
        escPosEmul.PushBack(testText.getBytes(), testText.getBytes().length);

        escPosEmul.AddGSExMark_Size((byte) 0x22);
        escPosEmul.AddGSB_Reverse((byte) 0x00);
        escPosEmul.AddESCDash_UnderLinethick((byte) 0x02);
        escPosEmul.PushBack(testText.getBytes(), testText.getBytes().length);

        escPosEmul.AddGSExMark_Size((byte) 0x22);
        escPosEmul.AddESCDash_UnderLinethick((byte) 0x02);
        escPosEmul.AddESCa_Alignment((byte) 0x01);
        escPosEmul.PushBack(testText.getBytes(), testText.getBytes().length);

        escPosEmul.AddESCa_Alignment((byte) 0x02);
        escPosEmul.PushBack(testText.getBytes(), testText.getBytes().length);

        // Only models whose name contains "SRP" get the extra feed and cut.
        if (MainActivity.mServiceManager.getPrinterModel().indexOf("SRP") >= 0) {
            escPosEmul.AddESCd_LineFeed(2L);
            escPosEmul.AddBSV_FeedCutting((byte) 0x42, (byte) 0x00);
        }

        // All commands queued above go out in one write. A non-zero write result becomes the
        // return value.
        int writeResult = connectivityManager.write(escPosEmul.PopAll());
        if (writeResult != 0) {
            result = writeResult;
        }

        if (DEBUG)
            Log.i(TAG, "++ [E] printTestPage() " + result);
        return result;

    }


    /**
     * This method prints a test page on the label printer.
     * </p>
     * <p>
     * @return Result of TestPage printing.
     */
    public int drawTestPage(Context context)
    {
        if (DEBUG)
            Log.i(TAG, "++ [S]drawTestPage()");
        int result = 0;


        // Queues the label settings with the fixed 55 mm test length before any drawing commands.
        setLabelPrinterSettings(context, TEST_PAGE_MODE);


        Bitmap logo = ((BitmapDrawable) MainActivity.mServiceManager.getActivity().getResources().getDrawable(R.drawable.bixolon)).getBitmap();

        labelImage = LabelImage.getInstance();

        if (labelImage.Load(logo) == true) {
            int x = 10;
            int y = 40;
            int width = 300;
            int brightness = 50;

            labelImage.MakeLD(x, y, width, 1, 0, 128, brightness);
        }

        byte font1 = (byte) SLCSEmul.DF_ENG_9X15;
        byte font2 = (byte) SLCSEmul.DF_ENG_12X20;
        byte font3 = (byte) SLCSEmul.DF_ENG_16X25;
        byte font4 = (byte) SLCSEmul.DF_ENG_22X34;
        byte font5 = (byte) SLCSEmul.DF_ENG_28X44;
        int angle = SLCSEmul.ROTATE_0;

        String text = "Font - 6 pt";
        // Text starts at y 150, below the logo drawn from y 40. Each line is placed lower as the
        // font grows.
        slcsEmul.AddDeviceFont(10, 150, font1, 1, 1, "0", angle, false, false, text, 437);

        text = "Font - 8 pt";
        slcsEmul.AddDeviceFont(10, 180, font2, 1, 1, "0", angle, false, true, text, 437);

        text = "Font - 10 pt";
        slcsEmul.AddDeviceFont(10, 230, font3, 1, 1, "0", angle, true, true, text, 437);

        text = "Font - 14 pt";
        slcsEmul.AddDeviceFont(10, 280, font4, 1, 1, "0", angle, true, true, text, 437);

        text = "Font - 18 pt";
        slcsEmul.AddDeviceFont(10, 360, font5, 1, 1, "0", angle, true, true, text, 437);

        slcsEmul.AddPrints(1, 1);

        // Image data goes out before the settings, text and print command queued in slcsEmul. Only
        // the second write's result is returned.
        connectivityManager.write(labelImage.PopAll());
        int writeResult = connectivityManager.write(slcsEmul.PopAll());
        if (writeResult != 0) {
            result = writeResult;
        }

        if (DEBUG)
            Log.i(TAG, "++ [E] drawTestPage() " + result);
        return result;
    }

    /**
     * This method prints an image file on the POS printer.
     *
     * @param path  file path
     * @param width  the width of the image to print
     * @param alignment  alignment
     * @param halftone  brightness of the image
     *
     * @return Result code, or 1004 when the image could not be loaded.
     */
    public int printBitmap(String path, int width, int alignment, int halftone)
    {
        if (DEBUG)
            Log.i(TAG, "++ [S] printBitmap( path : " + path + "width : " + width + "alignment : " + alignment + "brightness : " + halftone + ")");

        int result = 0;
        String dithering = MainActivity.settingsManager.getDBInfo(PrintSettingsManager.DB_COLUMN_DITHERING);
        // The stored dithering value is localized, so it is compared with the translated "Used".
        // Mode 1 is used only on an exact match; anything else gives 0.
        if (dithering.equals(ParseLanguage.getParseVlaue("Used"))) {
            dithering = "Used";
        } else {
            dithering = "Not used";
        }
        int ditheringMode = dithering.equals("Used") ? 1 : 0;
        byte[] data = null;

        posImage = PosImage.getInstance();

        if (posImage.Load(path) == true) {
            posImage.MakeRLE(width, alignment, halftone, 0, 128, ditheringMode, -1);

            data = posImage.PopAll();

            if (data != null && data.length > 0)
                escPosEmul.PushBack(data, data.length);

            escPosEmul.AddESCd_LineFeed(1L);

            if (MainActivity.mServiceManager.getPrinterModel().indexOf("SRP") >= 0) {
                escPosEmul.AddBSV_FeedCutting((byte) 0x42, (byte) 0x00);
            }

            int writeResult = connectivityManager.write(escPosEmul.PopAll());

            if (writeResult != 0) {
                result = writeResult;
            }

        } else {
            // 1004 means the image could not be loaded. Nothing is written in that case.
            return 1004;
        }

        if (DEBUG)
            Log.i(TAG, "++ [E] printBitmap() " + result);
        return result;
    }


    /**
     * This method prints Bitmap object on the POS printer.
     *
     * @param bmp  Bitmap object to print
     * @param width  the width of the image to print
     * @param alignment  alignment
     * @param halftone  brightness of the image
     *
     * @return Result code, or 1004 when the image could not be loaded.
     */
    public int printBitmap(Bitmap bmp, int width, int alignment, int halftone)
    {
        if (DEBUG)
            Log.i(TAG, "++ [S] printBitmap( bmp : " + bmp + "width : " + width + "alignment : " + alignment + "brightness : " + halftone + ")");

        int result = 0;
        String dithering = MainActivity.settingsManager.getDBInfo(PrintSettingsManager.DB_COLUMN_DITHERING);
        if (dithering.equals(ParseLanguage.getParseVlaue("Used"))) {
            dithering = "Used";
        } else {
            dithering = "Not used";
        }
        int ditheringMode = dithering.equals("Used") ? 1 : 0;
        byte[] data = null;

        posImage = PosImage.getInstance();

        if (posImage.Load(bmp) == true) {
            posImage.MakeRLE(width, alignment, halftone, 0, 128, ditheringMode, -1);

            data = posImage.PopAll();

            if (data != null && data.length > 0)
                escPosEmul.PushBack(data, data.length);

            escPosEmul.AddESCd_LineFeed(1L);

            if (MainActivity.mServiceManager.getPrinterModel().indexOf("SRP") >= 0) {
                escPosEmul.AddBSV_FeedCutting((byte) 0x42, (byte) 0x00);
            }

            int writeResult = connectivityManager.write(escPosEmul.PopAll());

            if (writeResult != 0) {
                result = writeResult;
            }

        } else {
            return 1004;
        }

        if (DEBUG)
            Log.i(TAG, "++ [E] printBitmap() " + result);
        return result;
    }


    /**
     * This method prints the specific page of the PDF document.
     * <p>
     * @param uri  Uri of the PDF file
     * @param width Width of the Image
     * @param alignment Alignment of the Image
     * @param page Page to print
     * @param printerType Printer type
     *
     * @return Result code.
     */
    public int printPDF(Uri uri, int width, int alignment, int page, int pdfPageTo, boolean dithering, String printerType)
    {

        int totalPage;
        // Get the number of pages in the PDF file
        totalPage = getCountPDFPages(uri);

        // If there is no pages, it causes an error.
        if (totalPage == 0) {
            // 1004 is returned for an empty or unreadable document and for a page past the last
            // one.
            return 1004;
        } else if (page > totalPage) {
            return 1004;
        } else {

            if (printerType.equals("POS/Mobile Printer")) {                         // POS Printer
                // These locals shadow the posImage and labelImage fields, which stay unchanged.
                PosImage posImage = PosImage.getInstance();
                if (!posImage.Load(getRenderPage(uri, page)))                       // Bitmap
                {
                    return 1004;
                }

                // The alignment command is written on its own before the image data. The
                // brightness is fixed at 20 on both paths, and the method returns 0 once the data
                // has been handed to write.
                escPosEmul.AddESCa_Alignment((byte) alignment);
                connectivityManager.write(escPosEmul.PopAll()); // Alignment

                posImage.MakeRLE(width, alignment, 20, 0, 128, dithering ? 1 : 0, -1);
                connectivityManager.write(posImage.PopAll());
            } else {                                                                // Label Printer
                LabelImage labelImage = LabelImage.getInstance();

                if (!labelImage.Load(getRenderPage(uri, page)))                     // Bitmap
                {
                    return 1004;
                }

                int 	propertyGraphicX 		= 0;							// start horizontally
                int 	propertyGraphicY  		= 0;							// start vertically

                labelImage.MakeLC(propertyGraphicX, propertyGraphicY, width, dithering ? 1 : 0, 0, 128, 20);

                connectivityManager.write(labelImage.PopAll());
                // The print command must follow the image data, so it is queued and written after
                // the image bytes.
                slcsEmul.AddPrints(1, 1);
                connectivityManager.write(slcsEmul.PopAll());
            }
        }

        return 0;
    }


    /**
     * This method returns the rendered Bitmap object of the page in the PDF document.
     * <p>
     * @param uri  Uri of the PDF file
     * @param index Page of the PDF file
     *
     * @return Bitmap Object.
     */
    public Bitmap getRenderPage(Uri uri, int index)
    {
        Bitmap bitmap = null;
        try {
            // Each call opens a new descriptor and document and stores them in the fields,
            // replacing those from earlier calls. If opening the file fails, the method returns
            // null.
            pfd = mContext.getContentResolver().openFileDescriptor(uri, "r");
            pdfDoc = pdfCore.newDocument(pfd, null);
            pdfCore.setDpi(600);
            pageSize = pdfCore.getPageSize(pdfDoc, index);

            // RGB_565 uses 2 bytes per pixel, half of ARGB_8888. A 5000 x 6000 page therefore
            // needs about 60 MB.
            bitmap = Bitmap.createBitmap(pageSize.getWidth(), pageSize.getHeight(), Bitmap.Config.RGB_565);

            pdfCore.openPage(pdfDoc, index);
            pdfCore.renderPageBitmap(pdfDoc, bitmap, index, 0, 0, pageSize.getWidth(), pageSize.getHeight());
            pdfCore.closeDocument(pdfDoc);
            pfd.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * This method returns the total page count in the PDF document.
     * <p>
     * @param uri  Uri of the PDF file
     *
     * @return Total page count.
     */
    public int getCountPDFPages(Uri uri)
    {
        // A file that cannot be opened counts as 0 pages.
        int count = 0;
        try {
            // Replaces the stored descriptor and document, just as getRenderPage does.
            pfd = mContext.getContentResolver().openFileDescriptor(uri, "r");
            pdfDoc = pdfCore.newDocument(pfd, null);
            count = pdfCore.getPageCount(pdfDoc);
            pdfCore.closeDocument(pdfDoc);
            pfd.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }

    public void setLabelPrinterSettings(Context context, int paperLength) {
        if (DEBUG)
            Log.i(TAG, "++ [S] setLabelPrinterSettings()");

        // Without a label emulator, which checkPrinter creates only for label printers, no
        // settings are queued and the caller still goes on to print.
        if(slcsEmul != null) {
            // Printer Setting
            String strPaper = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER);
            String strSpeed = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_SPEED);
            String strDensity = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_DENSITY);
            String strOffset = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_OFFSET);
            String strPaperWidth = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER_WIDTH);

            String strPaperLength = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER_LENGTH);
            String strMarginX = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_MARGIN_X);
            String strMarginY = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_MARGIN_Y);
            String strOrientation = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_ORIENTATION);


            int paper = SLCSEmul.GAP;

            // Paper type is matched against the localized resource strings with equals, so the
            // stored text must match the current language exactly. Anything else means gap paper.
            if (strPaper.equals(context.getResources().getString(R.string.settings_paper_continuous))) {
                paper = SLCSEmul.CONTINUOUS;
            } else if (strPaper.equals(context.getResources().getString(R.string.settings_paper_balck_mark))) {
                paper = SLCSEmul.BLACKMARK;
            }

            slcsEmul.AddSetPrintingType((byte) paper);


            // Speeds containing "3.0" to "8.0" map to 1 to 6; any other text, including "2.5",
            // gives 0. setPrinterSettings maps "2.5" to 0 explicitly.
            int speed = 0;
            if (strSpeed.indexOf("3.0") >= 0) {
                speed = 1;
            } else if (strSpeed.indexOf("4.0") >= 0) {
                speed = 2;
            } else if (strSpeed.indexOf("5.0") >= 0) {
                speed = 3;
            } else if (strSpeed.indexOf("6.0") >= 0) {
                speed = 4;
            } else if (strSpeed.indexOf("7.0") >= 0) {
                speed = 5;
            } else if (strSpeed.indexOf("8.0") >= 0) {
                speed = 6;
            }

            slcsEmul.AddSetSpeed(speed);

            // Density, offset, paper width, length and margins are parsed without checks. A
            // non-numeric stored value throws NumberFormatException before the remaining settings
            // are queued.
            int density = Integer.parseInt(strDensity);
            slcsEmul.AddSetDensity(density);

            int offset = Integer.parseInt(strOffset);
            slcsEmul.AddSetOffset(offset);

            int pdfPaperWidth = (int) BXLUtility.mmToDot(Double.parseDouble(strPaperWidth));

            if (DEBUG)
                Log.d(TAG, "- labelPaperWidth : " + pdfPaperWidth);


            slcsEmul.AddSetPaperWidth(pdfPaperWidth);
            MainActivity.mServiceManager.setPaperWidth(pdfPaperWidth);


            // TEST_PAGE_MODE is a marker, not a length. It forces a fixed 55 mm label and skips
            // the maximum-length clamp below. A real length of 65535 dots would be taken as the
            // test page too.
            if (paperLength == TEST_PAGE_MODE) {
                paperLength = (int) BXLUtility.mmToDot(55);
            } else {
                // continuous paper keeps the given length, other papers use the stored label length
                if (paper != SLCSEmul.CONTINUOUS) {
                    paperLength = (int) BXLUtility.mmToDot(Double.parseDouble(strPaperLength));
                }

                int paperMaxLength = (int) BXLUtility.mmToDot(MainActivity.mServiceManager.getPrinterMaxLength());

                String title = MainActivity.mServiceManager.getPrinterModel();
                // The SPP-L limits apply only to non-continuous paper. "SPP-L410" also contains
                // "SPP-L", so it first gets 400 mm and then is raised to 500 mm. For example, a
                // stored 600 mm label on an SPP-L410 with gap paper is clamped to mmToDot(500).
                if (title.indexOf("SPP-L") >= 0) {
                    if (paper != SLCSEmul.CONTINUOUS) {
                        paperMaxLength = (int) BXLUtility.mmToDot(400);

                        if (title.indexOf("SPP-L410") >= 0) {
                            paperMaxLength = (int) BXLUtility.mmToDot(500);
                        }
                    }

                }

                // The clamp keeps the length within what the model accepts. Continuous paper on
                // any model, and every non-SPP-L model, use getPrinterMaxLength.
                if (paperLength > paperMaxLength) {
                    paperLength = paperMaxLength;
                }
            }
            if (DEBUG)
                Log.d(TAG, "- labelPaperLength : " + paperLength);

            slcsEmul.AddSetPaperLength(paperLength, 0, paper, 0);

            int marginX = Integer.parseInt(strMarginX);
            int marginY = Integer.parseInt(strMarginY);
            slcsEmul.AddSetMargin(marginX, marginY);

            int orientation = SLCSEmul.TOP2BOTTOM;
            if (strOrientation.indexOf(context.getResources().getString(R.string.settings_bottom_to_top)) >= 0) {
                orientation = SLCSEmul.BOTTOM2TOP;
            }
            slcsEmul.AddSetOrientation(orientation);
        }else{
            if(DEBUG){
                Log.i(TAG, "slcsEmul = " + slcsEmul);
            }
        }
        if (DEBUG)
            Log.i(TAG, "++ [E] setLabelPrinterSettings()");
    }


    /**
     * This method calculates the size of the height of the print object.
     * <p>
     * @param path  Path of the image, or null to use bmp
     * @param bmp  Bitmap of the image, used when path is null
     * @param width Width of the Image
     *
     * @return Height of the Image
     */
    public int getImageHeight(String path, Bitmap bmp, int width) {
        int scale;

        int heightOfImage = 0, widthOfImage = 0;

        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The file is fully decoded only to read its size. An unreadable file has height 0.
            // When path is null, bmp must be non-null.
            bmp = BitmapFactory.decodeFile(path, options);
            if (bmp == null) return 0;
        }

        widthOfImage = bmp.getWidth();
        heightOfImage = bmp.getHeight();
        // Height is scaled to the target width in integer arithmetic, multiplying before dividing.
        // For example, width 576 with a 1000 x 500 image gives 576 * 500 / 1000 = 288.
        scale = width * heightOfImage / widthOfImage;

        if (DEBUG) {
            Log.i(TAG, "width : " + width);
            Log.i(TAG, "heightOfImage : " + heightOfImage);
            Log.i(TAG, "widthOfImage : " + widthOfImage);
            Log.i(TAG, "scale : " + scale);
        }
        return scale;
    }

    /**
     * This method prints Bitmap object.
     * <p>
     * @param context The context of the application.<br>
     * <p>
     * @param path  file path
     * <p>
     * @param x  x-coordinate
     * <p>
     * @param y  y-coordinate
     * <p>
     * @param width  the width of the label to print
     * <p>
     * @param brightness	Brightness of the Label Printer
     * <p>
     * @param dithering  "true" when using dithering mode, "false" when not using dithering mode
     *
     * @return Result code, or 1004 when the image could not be loaded.
     */
    public int drawImage(Context context, String path, int x, int y, int width, int brightness, boolean dithering)
    {
        if (DEBUG)
            Log.i(TAG, "++ [S] drawImage( path : " + path + "x : " + x + "y : " + y + "width : " + width + "brightness : " + brightness + ")");

        int result = 0;

        // The height is computed before the image is loaded and is used as the label length only
        // on continuous paper. The settings are queued in slcsEmul ahead of the print command.
        setLabelPrinterSettings(context, getImageHeight(path, null, width));

        labelImage = LabelImage.getInstance();

        if (labelImage.Load(path) == true) {
            labelImage.MakeLC(x, y, width, dithering ? 1 : 0, 0, 128, brightness);
            // Image bytes are written first. The queued settings and the print command follow in a
            // single slcsEmul write, whose result is the only one reported.
            connectivityManager.write(labelImage.PopAll());
            int writeResult;
            slcsEmul.AddPrints(1, 1);
            writeResult = connectivityManager.write(slcsEmul.PopAll());
            if (writeResult != 0) {
                result = writeResult;
            }
        } else {
            return 1004;
        }

        if (DEBUG)
            Log.i(TAG, "++ [E] drawImage()");
        return result;
    }

    /**
     * This method prints Bitmap object.
     * <p>
     * @param context The context of the application.<br>
     * <p>
     * @param bmp  Bitmap object to print
     * <p>
     * @param x  x-coordinate
     * <p>
     * @param y  y-coordinate
     * <p>
     * @param width  the width of the label to print
     * <p>
     * @param brightness	Brightness of the Label Printer
     * <p>
     *
     * @return Result code, or 1004 when the image could not be loaded.
     */
    public int drawImage(Context context, Bitmap bmp, int x, int y, int width, int brightness)
    {
        if (DEBUG)
            Log.i(TAG, "++ [S] drawImage( bmp : " + bmp + "x : " + x + "y : " + y + "width : " + width + "brightness : " + brightness + ")");

        int result = 0;

        setLabelPrinterSettings(context, getImageHeight(null, bmp, width));

        labelImage = LabelImage.getInstance();

        if (labelImage.Load(bmp) == true) {
            String dithering = MainActivity.settingsManager.getDBInfo(PrintSettingsManager.DB_COLUMN_DITHERING);
            if (dithering.equals(ParseLanguage.getParseVlaue("Used"))) {
                dithering = "Used";
            } else {
                dithering = "Not used";
            }
            int	ditheringMode = dithering.equals("Used") ? 1 : 0;

            labelImage.MakeLD(x, y, width, ditheringMode, 0, 128, brightness);

            connectivityManager.write(labelImage.PopAll());

            int writeResult;
            slcsEmul.AddPrints(1, 1);
            writeResult = connectivityManager.write(slcsEmul.PopAll());
            if (writeResult != 0) {
                result = writeResult;
            }
        } else {
            return 1004;
        }

        if (DEBUG)
            Log.i(TAG, "++ [E] drawImage()");
        return result;
    }

    public String getLabelModelName()
    {
        if (DEBUG)
            Log.i(TAG, "++ [S] getLabelModelName() ++");

        byte[] data = null;
        ByteBuffer bufData = ByteBuffer.allocate(50);
        String strRead = null;
        String strModel = null;


        byte[] bytesCmd = new byte[]{0x0D, 0x0A};
        strRead = new String(bytesCmd);
        strModel = "^PI0" + strRead;


        connectivityManager.write(strModel.getBytes());

        // read until the response ends with CR LF
        do {
            data = connectivityManager.read(3000);
            if (data == null) {
                break;
            }

            if (DEBUG) Log.i(TAG, "data [ " + data.length + "] : " + BXLHelper.Bytes2Hex(data, data.length, false));

            bufData.put(data);

        } while (bufData.position() <= 2 || !((bufData.get(bufData.position() - 2) == 0x0D) && (bufData.get(bufData.position() - 1) == 0x0A)));


        if (bufData.position() == 0) {
            strModel = null;
        } else {
            if (DEBUG)
                Log.i(TAG, "bufData [ " + bufData.capacity() + "] : " + BXLHelper.Bytes2Hex(bufData.array(), bufData.position(), false));

            // Returns the raw padded reply. Unlike checkLabelPrinterModel, this does not store the
            // model in the service manager.
            strModel = new String(bufData.array());
        }

        if (DEBUG)
            Log.i(TAG, "++ [E] getLabelModelName() ++ strModel: "+strModel);

        return strModel;
    }


    /**
     * Only queues label commands in slcsEmul. Nothing is written to the connection here, and the
     * POS branch only logs the stored values.
     */
    public void setPrinterSettings(String model)
    {
        if (DEBUG) Log.i(TAG, "++ [S] setPrinterSettings( model : " + model + ")");

        // Resource lookups below use the activity from the service manager, replacing the context
        // given to the constructor.
        mContext = MainActivity.mServiceManager.getActivity();

        if( null != MainActivity.mDBInfoManager) {
            // The type is matched with indexOf "Label Printer" here, while checkPrinter uses an
            // exact match on the POS text. A stored value that fits neither falls into the POS
            // branch here but into the label branch there.
            boolean isLabelPrinter = MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE).indexOf("Label Printer") >= 0;

            if (isLabelPrinter) {
                // Label Printer Setting

                String[] dbInfoLabel = MainActivity.mDBInfoManager.getDBInfoLabel();
                // dbInfoLabel must hold exactly 11 entries in this fixed order. With any other
                // length, nothing is queued.
                if ( 11 == dbInfoLabel.length) {

                    String strPaper = dbInfoLabel[0];
                    String strDensity = dbInfoLabel[1];
                    String strSpeed = dbInfoLabel[2];
                    String strOffset = dbInfoLabel[3];
                    String strPaperWidth = dbInfoLabel[4];
                    String strPaperLength = dbInfoLabel[5];
                    String strMarginX = dbInfoLabel[6];
                    String strMarginY = dbInfoLabel[7];
                    String strBrightness = dbInfoLabel[8];
                    String strRange = dbInfoLabel[9];
                    String strOrientation = dbInfoLabel[10];

                    if (DEBUG) {
                        Log.d(TAG, "strPaper : " + strPaper);
                        Log.d(TAG, "strDensity : " + strDensity);
                        Log.d(TAG, "strSpeed : " + strSpeed);
                        Log.d(TAG, "strOffset : " + strOffset);

                        Log.d(TAG, "strPaperWidth : " + strPaperWidth);
                        Log.d(TAG, "strPaperLength : " + strPaperLength);
                        Log.d(TAG, "strMarginX : " + strMarginX);
                        Log.d(TAG, "strMarginY : " + strMarginY);

                        Log.d(TAG, "strBrightness : " + strBrightness);
                        Log.d(TAG, "strRange : " + strRange);
                        Log.d(TAG, "strOrientation : " + strOrientation);
                    }

                    int density = Integer.parseInt(strDensity);
                    slcsEmul.AddSetDensity(density);

                    if (strSpeed.indexOf("2.5") >= 0) {
                        slcsEmul.AddSetSpeed(0);
                    } else if (strSpeed.indexOf("3.0") >= 0) {
                        slcsEmul.AddSetSpeed(1);
                    } else if (strSpeed.indexOf("4.0") >= 0) {
                        slcsEmul.AddSetSpeed(2);
                    } else if (strSpeed.indexOf("5.0") >= 0) {
                        slcsEmul.AddSetSpeed(3);
                    } else if (strSpeed.indexOf("6.0") >= 0) {
                        slcsEmul.AddSetSpeed(4);
                    } else if (strSpeed.indexOf("7.0") >= 0) {
                        slcsEmul.AddSetSpeed(5);
                    } else if (strSpeed.indexOf("8.0") >= 0) {
                        slcsEmul.AddSetSpeed(6);
                    }

                    int labelPaperWidth = (int) BXLUtility.mmToDot(Double.parseDouble(strPaperWidth));
                    int labelPaperLength = (int) BXLUtility.mmToDot(Double.parseDouble(strPaperLength));

                    if (DEBUG) {
                        Log.d(TAG, "- labelPaperWidth : " + labelPaperWidth);
                        Log.d(TAG, "- labelPaperLength : " + labelPaperLength);
                    }

                    slcsEmul.AddSetPaperWidth(labelPaperWidth);
                    MainActivity.mServiceManager.setPaperWidth(labelPaperWidth);

                    int paper = SLCSEmul.GAP;
                    if (strPaper.indexOf(mContext.getResources().getString(R.string.settings_paper_continuous)) >= 0) {
                        paper = SLCSEmul.CONTINUOUS;
                    } else if (strPaper.indexOf(mContext.getResources().getString(R.string.settings_paper_balck_mark)) >= 0) {
                        paper = SLCSEmul.BLACKMARK;
                    }

                    int offset = Integer.parseInt(strOffset);
                    // Unlike setLabelPrinterSettings, which passes 0, 0 and sets the offset
                    // separately, this passes 20 and the stored offset here.
                    slcsEmul.AddSetPaperLength(labelPaperLength, 20, paper, offset);

                    int marginX = Integer.parseInt(strMarginX);
                    int marginY = Integer.parseInt(strMarginY);
                    slcsEmul.AddSetMargin(marginX, marginY);

                    // The default here is bottom-to-top, the reverse of setLabelPrinterSettings.
                    // Only a value containing the top-to-bottom text switches it.
                    int orientation = SLCSEmul.BOTTOM2TOP;
                    if (strOrientation.indexOf(mContext.getResources().getString(R.string.settings_top_to_bottom)) >= 0) {
                        orientation = SLCSEmul.TOP2BOTTOM;
                    }
                    slcsEmul.AddSetOrientation(orientation);
                }
            } else {
                // POS Printer Setting

                String[] dbInfoPos = DBInfoManager.getDBInfoPos();
                if ( 4 == dbInfoPos.length) {

                    String strBrightness = dbInfoPos[0];
                    String strAlignment = dbInfoPos[1];
                    String strWidth = dbInfoPos[2];
                    String strRange = dbInfoPos[3];

                    if (DEBUG) {
                        Log.d(TAG, "strBrightness : " + strBrightness);
                        Log.d(TAG, "strAlignment : " + strAlignment);
                        Log.d(TAG, "strWidth : " + strWidth);
                        Log.d(TAG, "strRange : " + strRange);
                    }
                }
            }
        }
    }

 }
