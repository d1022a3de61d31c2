package com.bixolon.mprint;

import static com.bixolon.mprint.Jobs.await;
import static com.bixolon.mprint.Jobs.clickItem;
import static com.bixolon.mprint.Jobs.clickRow;
import static com.bixolon.mprint.Jobs.dialog;
import static com.bixolon.mprint.Jobs.indexOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.bixolon.mprint.db.PrintSettingsManager;
import com.bixolon.mprint.printer.BixolonPrinter;
import com.bixolon.mprint.utility.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    private StandInPrinter printer;

    @After
    public void tearDown() throws Exception {
        if (printer != null) printer.close();
        // The static printer link is checked for null before it is closed.
        if (MainActivity.mBixolonPrinter != null) MainActivity.mBixolonPrinter.closePrinter();
    }

    /**
     * Builds a fresh settings screen, whose row 2 starts the printer search.
     */
    private SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void searchFindsNetworkAndPairedPrinters_pickConnectsAndPrintsTestPage() throws Exception {
        Jobs.startApp(Jobs.POS);
        printer = Jobs.printer("SPP-R310");
        // A paired Bluetooth printer, in addition to the network printer that Jobs.printer serves.
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:19:01:02:03:04");
        shadowOf(paired).setName("SPP-R200II");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));

        clickRow(settings(), 2);
        ListView items = dialog().getListView();
        // The list holds the paired device as name and address on two lines, then the network
        // printer by its IP address.
        assertEquals(2, items.getCount());
        assertEquals("SPP-R200II\n00:19:01:02:03:04", items.getItemAtPosition(0));
        assertEquals("127.0.0.1", items.getItemAtPosition(1));

        clickItem(1);
        assertEquals("SPP-R310", MainActivity.mServiceManager.getPrinterModel());
        // Interface "1" marks a network printer. The Bluetooth and USB tests below store "0" and
        // "2".
        assertEquals("1", MainActivity.mServiceManager.getTargetPrinterInterface());
        assertEquals("127.0.0.1", MainActivity.mServiceManager.getTargetPrinterAddress());
        // the POS test page: the logo's raster, then styled text, and the link is closed again
        await(() -> indexOf(printer.received(), "Test1\n".getBytes(StandardCharsets.US_ASCII)) >= 0);
        assertTrue(indexOf(printer.received(), new byte[]{0x1D, 'v', '0', 0}) >= 0);
        assertTrue(indexOf(printer.received(), new byte[]{0x1B, 'E', 1}) >= 0);
        // The link opened for the test page is closed again once the page is printed.
        assertFalse(BixolonPrinter.mIsConnected);
    }

    @Test
    public void pickedBluetoothItemConnectsToItsAddress() throws Exception {
        Jobs.startApp(Jobs.POS);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:19:01:02:03:04");
        shadowOf(paired).setName("SPP-R200II");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        // Robolectric hands every RFCOMM request the same socket: the stand-in printer serves it
        BluetoothSocket socket = paired.createRfcommSocketToServiceRecord(UUID.randomUUID());
        printer = new StandInPrinter("SPP-R200II", null);
        // The printer reads what the app writes to the socket and feeds its replies back as the
        // socket's input.
        printer.serveInBackground(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());

        clickRow(settings(), 2);
        // Item 0 is the paired device, so its Bluetooth address is stored as the target.
        clickItem(0);
        assertEquals("SPP-R200II", MainActivity.mServiceManager.getPrinterModel());
        assertEquals("0", MainActivity.mServiceManager.getTargetPrinterInterface());
        assertEquals("00:19:01:02:03:04", MainActivity.mServiceManager.getTargetPrinterAddress());
        await(() -> indexOf(printer.received(), "Test1\n".getBytes(StandardCharsets.US_ASCII)) >= 0);
    }

    @Test
    public void usbPrinterListedAfterNetworkOneIsPickedOverUsb() throws Exception {
        Jobs.startApp(Jobs.POS);
        printer = Jobs.printer("SPP-R310");
        StandInPrinter usbPrinter = Jobs.usbPrinter("SRP-350III");
        clickRow(settings(), 2);
        // Network printers are listed before USB devices.
        assertEquals("127.0.0.1", dialog().getListView().getItemAtPosition(0));
        assertEquals("/dev/bus/usb/001/002", dialog().getListView().getItemAtPosition(1));
        clickItem(1);
        assertEquals("SRP-350III", MainActivity.mServiceManager.getPrinterModel());
        assertEquals("2", MainActivity.mServiceManager.getTargetPrinterInterface());
        await(() -> indexOf(usbPrinter.received(), "Test1\n".getBytes(StandardCharsets.US_ASCII)) >= 0);
        // The network printer received nothing: the test page went only to the picked USB printer.
        assertEquals(0, printer.received().length);
    }

    @Test
    public void labelPrinterModelIsReadAndTestPageReachesIt() throws Exception {
        Jobs.startApp(Jobs.LABEL);
        printer = Jobs.printer("SRP-770II");
        clickRow(settings(), 2);
        clickItem(0);
        assertEquals("SRP-770II", MainActivity.mServiceManager.getPrinterModel());
        // P1,1 closes the label test page, so once it is seen everything before it has arrived.
        await(() -> indexOf(printer.received(), "P1,1\r\n".getBytes(StandardCharsets.US_ASCII)) >= 0);
        String commands = new String(printer.received(), StandardCharsets.ISO_8859_1);
        // Label commands are text lines ending in CR LF, and this test page opens with a GR
        // graphic command.
        assertTrue(commands.startsWith("GR10,40,"));
        assertTrue(commands.contains("SD15\r\n"));
        assertTrue(commands.contains("TX10,150,0,1,1,0,0,N,N,'Font - 6 pt'\r\n"));
    }

    @Test
    public void noPrinterFoundEndsInToast() {
        Jobs.startApp(Jobs.POS);
        clickRow(settings(), 2);
        // A search that finds nothing ends with a toast instead of an empty list.
        assertEquals("No printer found.", Jobs.toast());
        assertFalse(dialog().isShowing());      // the search's progress dialog
    }

    @Test
    public void printerThatDoesNotTellItsModelIsNotUsed() throws Exception {
        Jobs.startApp(Jobs.POS);
        // A listener on port 9100 that accepts connections but never answers, so the model can
        // never be read.
        try (ServerSocket silent = new ServerSocket(9100, 50, InetAddress.getLoopbackAddress())) {
            clickRow(settings(), 2);
            // The silent printer is still listed and picked, but no link stays open and no target
            // address is stored.
            clickItem(0);
            assertFalse(BixolonPrinter.mIsConnected);
            assertNull(MainActivity.mServiceManager.getTargetPrinterAddress());
        }
    }

    @Test
    public void printerModelAndImageRules() {
        MainActivity main = Jobs.startApp(Jobs.LABEL);
        // When two models are set in turn, the second one decides the type, and STP-103II is
        // treated as ESC/POS.
        MainActivity.mServiceManager.setPrinterModel("SLP-TX400");
        MainActivity.mServiceManager.setPrinterModel("STP-103II");
        assertEquals(Constants.PRINTER_ESCPOS, MainActivity.mServiceManager.getPrinterType());
        // a file that is no image is reported, not thrown
        assertEquals(1004, MainActivity.mBixolonPrinter.drawImage(main, "/no/such.png", 0, 0, 576, 50, false));
    }

    /** Picks the half-black image from the main menu, taps Print on its preview and returns that screen. */
    private PreviewActivity printImage(MainActivity main) throws IOException {
        PreviewActivity screen = openImage(main);
        screen.findViewById(R.id.btnPrint).performClick();
        return screen;
    }

    /** Picks the half-black image from the main menu and returns the preview screen it opens. */
    private PreviewActivity openImage(MainActivity main) throws IOException {
        // 576 x 40 matches the POS print width, so the raster needs no scaling: 72 bytes by 40
        // rows.
        File image = Jobs.halfBlackImage(576, 40);
        shadowOf((ListView) main.findViewById(R.id.listView1)).performItemClick(0);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's result is fed back by hand with the image's file URI, which makes the main
        // activity start the preview.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(Constants.REQ_IMAGE, preview.getStringExtra(Constants.REQ));
        PreviewActivity screen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        // Lets the preview load the image before the caller taps Print.
        Jobs.idle();
        return screen;
    }

    @Test
    public void noPrinterFoundInPreviewIsNotReportedAsPrinted() throws Exception {
        // No printer exists, so Print finds none.
        PreviewActivity preview = printImage(Jobs.startApp(Jobs.POS));
        assertEquals("Check the printer status.", Jobs.toast());
        // The preview stays open and does not report a finished print.
        assertFalse(preview.isFinishing());
    }

    @Test
    public void printerFoundOnlyAtPrintIsPickedFromTheList() throws Exception {
        PreviewActivity preview = openImage(Jobs.startApp(Jobs.POS));    // no printer yet
        // The printer appears only after the preview has opened, so only the search started by
        // Print can find it.
        printer = Jobs.printer("SPP-R310");
        preview.findViewById(R.id.btnPrint).performClick();
        assertFalse(preview.isFinishing());
        // Tapping Print shows the printers it found and sends nothing until one is picked.
        assertEquals(0, printer.received().length);

        clickItem(0);
        await(() -> indexOf(printer.received(), new byte[]{0x1D, 'v', '0', 0, 72, 0, 40, 0}) >= 0);
        // After the pick the image is sent and the preview reports a finished print.
        assertEquals(Constants.RESULT_CODE_FINISH_PRINTING, shadowOf(preview).getResultCode());
    }

    @Test
    public void withoutPreviewNoPrinterFoundEndsAndTouchesAreSafe() throws Exception {
        MainActivity main = Jobs.startApp(Jobs.POS);
        // With preview off, the screen tries to print at once instead of showing the image.
        MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PREVIEW_MODE, "Not Used");
        PreviewActivity preview = openImage(main);
        assertEquals("No printer found.", Jobs.toast());
        // With no printer found, the preview ends itself.
        assertTrue(preview.isFinishing());
        long now = android.os.SystemClock.uptimeMillis();
        // A touch on the finishing screen must not throw, even though its print attempt has ended.
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void imagePrintsAsPosRaster() throws Exception {
        MainActivity main = Jobs.startApp(Jobs.POS);
        printer = Jobs.printer("SPP-R310");
        PreviewActivity preview = printImage(main);
        assertEquals(Constants.RESULT_CODE_FINISH_PRINTING, shadowOf(preview).getResultCode());

        // Width 72 bytes (576 dots) and height 40 rows: the image is printed at its own size.
        byte[] head = {0x1D, 'v', '0', 0, 72, 0, 40, 0};
        await(() -> indexOf(printer.received(), head) >= 0);
        byte[] data = printer.received();
        // The raster rows follow the 8-byte header directly.
        int row = indexOf(data, head) + head.length;
        byte[] expected = new byte[72];
        // The left half of each 576-dot row is black: 288 dots, which is 36 bytes of 0xFF,
        // followed by 36 zero bytes.
        Arrays.fill(expected, 0, 36, (byte) 0xFF);
        assertArrayEquals(expected, Arrays.copyOfRange(data, row, row + 72));
        // Checks the first row and the last one, row 39.
        assertArrayEquals(expected, Arrays.copyOfRange(data, row + 39 * 72, row + 40 * 72));
    }

    @Test
    public void imagePrintsAsLabelGraphic() throws Exception {
        MainActivity main = Jobs.startApp(Jobs.LABEL);
        printer = Jobs.printer("SLP-TX400");
        printImage(main);

        // SLP-TX400 prints 864 dots wide: the image is scaled to 864 x 60
        byte[] head = "GR0,0,108,60\r\n".getBytes(StandardCharsets.US_ASCII);
        // Waits for P1,1, which ends the label job, before reading the graphic.
        await(() -> indexOf(printer.received(), "P1,1\r\n".getBytes(StandardCharsets.US_ASCII)) >= 0);
        byte[] data = printer.received();
        // Row data starts right after the GR header. 108 bytes a row is 864 / 8, and 60 rows is 40
        // x 864 / 576.
        int row = indexOf(data, head) + head.length;
        // indexOf gives -1 when the header is missing, which would leave row smaller than the
        // header length.
        assertTrue(row >= head.length);
        for (int i = 0; i < 53; i++) assertEquals((byte) 0xFF, data[row + i]);
        // The left 53 bytes are black and bytes 55 onward are white. Bytes 53 and 54 lie around
        // the 432-dot edge between the halves and are left unchecked.
        for (int i = 55; i < 108; i++) assertEquals(0, data[row + i]);
        // the label settings read from the database (80 mm gap labels, 20 dots gap) came first
        assertTrue(new String(data, StandardCharsets.ISO_8859_1).contains("SL640,20,G,0\r\n"));
    }

    @Test
    public void sharedImageWithoutPreviewPrintsOnAutoTarget() throws Exception {
        Jobs.startApp(Jobs.POS);
        printer = Jobs.printer("SPP-R310");
        MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PREVIEW_MODE, "Not Used");
        MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT, "Auto");
        MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE, "1");
        MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS, "127.0.0.1");

        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Jobs.halfBlackImage(576, 40)));
        // Because the type was chosen earlier, sharing sends the image straight into the preview
        // request.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, request).setup().get();
        // With preview off, the screen finishes at once and prints in the background.
        assertTrue(preview.isFinishing());
        await(() -> indexOf(printer.received(), new byte[]{0x1D, 'v', '0', 0, 72, 0, 40, 0}) >= 0);

        // The preview's result is handed back by hand. The main activity passes it to the sharing
        // app with "0" as the finish extra and then ends.
        shadowOf(main).receiveResult(request, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(Constants.RESULT_CODE_FINISH_PRINTING, shadowOf(main).getResultCode());
        assertEquals("0", shadowOf(main).getResultIntent().getStringExtra(Constants.RSP_FINISH_PRINTING));
        assertTrue(main.isFinishing());
    }
}
