package com.bixolon.mprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Parcelable;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.ShadowUsbPrinterConnection;
import standin.StandInPrinter;

/** What the job tests share: starting the app as a user does and the stand-in printer. */
final class Jobs {

    /**
     * The row positions of the printer types in the first-start dialog, passed straight to
     * clickItem.
     */
    static final int LABEL = 0, POS = 1;

    /** Starts the app and answers the first-start question with the printer type. */
    static MainActivity startApp(int printerType) {
        // setup runs onCreate through onResume; on a first start this shows the printer type
        // dialog that clickItem answers.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickItem(printerType);
        return main;
    }

    static StandInPrinter printer(String model) throws IOException {
        StandInPrinter printer = new StandInPrinter(model, null);
        // Listens on port 9100; the caller closes the printer when done.
        printer.listen(9100);
        return printer;
    }

    /** A stand-in printer attached over USB, as the USB host lists it: /dev/bus/usb/001/002. */
    static StandInPrinter usbPrinter(String model) {
        StandInPrinter usbPrinter = new StandInPrinter(model, null);
        ShadowUsbPrinterConnection.attach(usbPrinter);
        UsbInterface printerInterface = new UsbInterface(0, 0, null, 7, 1, 2);
        printerInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 50);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1504, 0x6, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Registers the device with the shadow USB manager together with the boolean passed here.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        return usbPrinter;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void clickItem(int position) {
        AlertDialog dialog = dialog();
        // getChildAt takes the position among the list's child views, so this relies on every row
        // being on screen.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(position), position, position);
        idle();
    }

    /** Taps a row of the screen's list, as its menu and settings screens have. */
    static void clickRow(Activity activity, int row) {
        // The row is clicked through the adapter position, and the main looper is then run.
        shadowOf((ListView) activity.findViewById(R.id.listView1)).performItemClick(row);
        idle();
    }

    static void clickOk() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        // Runs only the tasks due now on the main looper; delayed ones, such as the auto printing
        // scan, stay queued.
        ShadowLooper.idleMainLooper();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits up to 10 s for what the stand-in printer receives to pass the check. */
    static void await(BooleanSupplier check) {
        // Polls every 20 ms for up to 10,000 ms and then throws, so a check that never passes
        // fails the test instead of hanging it. An interrupt fails the test as well.
        long end = System.currentTimeMillis() + 10000;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A width x height PNG, black in its left half, white in its right half. */
    static File halfBlackImage(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        canvas.drawRect(0, 0, width / 2f, height, black);
        // The name is fixed, so each call overwrites the previous image.
        File file = new File(Environment.getExternalStorageDirectory(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A local HTTP server on this machine answering path with body. */
    static com.sun.net.httpserver.HttpServer httpServer(String path, byte[] body) throws IOException {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, exchange -> {
            // Every request to path gets 200 and the whole body, with its length sent in advance.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Index of the first occurrence of part in data, or -1. */
    static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
