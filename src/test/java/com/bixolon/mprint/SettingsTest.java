/*
 * Robolectric tests that drive the settings screens the way a user would, by tapping list rows,
 * switches and dialog buttons, and then check the values that land in the settings database
 * through stored(). Tests that print also check the bytes received by the printer object from
 * Jobs.printer. Every test first calls Jobs.startApp with POS or LABEL. The tests share static
 * state: the database and printer fields of MainActivity, and the Constants.MODE_XQ840_ONLY flag.
 * For that reason tearDown closes the printers and the XQ840 test resets its flag. The helpers
 * expect screen() to build and idle an activity before toggle, rowDetail or clickRow act on its
 * list.
 */
package com.bixolon.mprint;

import static com.bixolon.mprint.Jobs.clickItem;
import static com.bixolon.mprint.Jobs.clickOk;
import static com.bixolon.mprint.Jobs.clickRow;
import static com.bixolon.mprint.Jobs.dialog;
import static com.bixolon.mprint.Jobs.indexOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bixolon.mprint.db.DBInfoManager;
import com.bixolon.mprint.db.PrintSettingsManager;
import com.bixolon.mprint.service.BCMServiceManager;
import com.bixolon.mprint.utility.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Printer opened by a test through Jobs.printer. It stays null in tests that print nothing,
     * which is why tearDown checks it before closing.
     */
    private StandInPrinter printer;

    @After
    public void tearDown() throws Exception {
        if (printer != null) printer.close();
        // MainActivity keeps its printer in a static field, so that connection is closed after
        // every test, not only after tests that set printer.
        MainActivity.mBixolonPrinter.closePrinter();
    }

    /**
     * Reads one settings column back as a string, such as "Auto" or "1" after autoTarget, so tests
     * compare strings rather than parsed values.
     */
    private static String stored(String column) {
        return MainActivity.mDBInfoManager.getDB(column);
    }

    /**
     * setup() takes the activity through create, start and resume. The idle that follows runs the
     * work those callbacks queued, so the list and its adapter are ready before a test touches
     * them.
     */
    private static <T extends Activity> T screen(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        Jobs.idle();
        return activity;
    }

    /**
     * Asks the adapter for a newly built view of the row, passing no view to reuse. The text
     * therefore reflects the settings as stored now, even for a row that is off screen or whose
     * visible child has not been rebound.
     */
    private static String rowDetail(Activity activity, int row, int detailId) {
        ListView list = activity.findViewById(R.id.listView1);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(detailId)).getText().toString();
    }

    /**
     * getChildAt counts only visible children, so row matches the list position only while the
     * list is unscrolled. performClick fires the switch listener as a tap would, and the idle lets
     * the work it queues run.
     */
    private static void toggle(Activity activity, int row, int switchId) {
        ListView list = activity.findViewById(R.id.listView1);
        ((Switch) list.getChildAt(row).findViewById(switchId)).performClick();
        Jobs.idle();
    }

    /** Connection mode Auto with the found printer at item as the target, as the user sets it. */
    private SettingsActivity autoTarget(int item) {
        SettingsActivity settings = screen(SettingsActivity.class);
        // Row 1 holds the connection-mode switch. Turning it on first shows a notice and then the
        // list of found printers, so the OK has to come before clickItem picks an entry.
        toggle(settings, 1, R.id.switchSelectPrinterType);
        clickOk();          // "select the target printer now"
        clickItem(item);
        return settings;
    }

    @Test
    public void connectionModeAutoStoresTargetAndManualClearsIt() throws Exception {
        Jobs.startApp(Jobs.POS);
        printer = Jobs.printer("SPP-R310");
        SettingsActivity settings = autoTarget(0);
        assertEquals("Auto", stored(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT));
        assertEquals("1", stored(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE));
        assertEquals("127.0.0.1", stored(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS));
        // The row detail puts the mode and the stored address on two lines.
        assertEquals("Auto\n(127.0.0.1)", rowDetail(settings, 1, R.id.textView_detail_selectPrinterType));

        // the test page now goes to the stored target without a search
        clickRow(settings, 2);
        // Waits until the received bytes contain the test page text. No clickItem comes first, so
        // the page went to the stored address without the printer list being shown.
        Jobs.await(() -> indexOf(printer.received(), "Test1\n".getBytes(StandardCharsets.US_ASCII)) >= 0);

        // A second tap turns the switch off: the mode returns to Manual and the stored address is
        // emptied instead of being kept.
        toggle(settings, 1, R.id.switchSelectPrinterType);
        assertEquals("Manual", stored(PrintSettingsManager.DB_COLUMN_SELECT_PRINTER_CONNECT));
        assertEquals("", stored(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_ADDRESS));
    }

    @Test
    public void usbPrinterAsAutoTargetGetsTheTestPage() throws Exception {
        Jobs.startApp(Jobs.POS);
        printer = Jobs.printer("SPP-R310");
        StandInPrinter usbPrinter = Jobs.usbPrinter("SRP-350III");
        SettingsActivity settings = autoTarget(1);     // the USB printer, listed after 127.0.0.1
        // The USB entry is stored with interface "2", not "1".
        assertEquals("2", stored(PrintSettingsManager.DB_COLUMN_TARGET_PRINTER_INTERFACE));

        clickRow(settings, 2);
        Jobs.await(() -> indexOf(usbPrinter.received(), "Test1\n".getBytes(StandardCharsets.US_ASCII)) >= 0);
        // The printer listed at item 0 must receive nothing, which shows the page went only to the
        // chosen target.
        assertEquals(0, printer.received().length);
    }

    @Test
    public void posSettingsDialogsStoreValues() {
        Jobs.startApp(Jobs.POS);
        SettingsActivity settings = screen(SettingsActivity.class);
        clickRow(settings, 3);
        // Robolectric records a started activity instead of showing it, so the test checks its
        // class and then builds the screen itself.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsPOSPrintActivity.class.getName(), next.getComponent().getClassName());
        SettingsPOSPrintActivity pos = screen(SettingsPOSPrintActivity.class);

        // Row 0 opens the alignment dialog. Checking a radio button stores nothing until OK is
        // clicked.
        clickRow(pos, 0);
        ((RadioButton) dialog().findViewById(R.id.radioRight)).setChecked(true);
        clickOk();
        assertEquals("Right", stored(PrintSettingsManager.DB_COLUMN_PRINTER_ALIGNMENT));

        clickRow(pos, 1);
        ((RadioButton) dialog().findViewById(R.id.radioWidthOfCustom)).setChecked(true);
        ((EditText) dialog().findViewById(R.id.editTextWidthCustom)).setText("120");
        clickOk();
        // 120 is refused: a toast asks the user to check the value, and the width stays at "100",
        // its value before the dialog. 75 is then accepted and stored.
        assertEquals("Check the value.", Jobs.toast());
        assertEquals("100", stored(PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH));
        clickRow(pos, 1);
        ((RadioButton) dialog().findViewById(R.id.radioWidthOfCustom)).setChecked(true);
        ((EditText) dialog().findViewById(R.id.editTextWidthCustom)).setText("75");
        clickOk();
        assertEquals("75", stored(PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH));

        clickRow(pos, 2);
        ((RadioButton) dialog().findViewById(R.id.radioCurrent)).setChecked(true);
        clickOk();
        assertEquals("Current", stored(PrintSettingsManager.DB_COLUMN_PRINTER_RANGE));

        ((SeekBar) pos.findViewById(R.id.seekBar)).setProgress(65);
        // The brightness bar and the dithering switch store their values at once, with no dialog
        // or OK. A bar at 65 is stored as the string "65".
        assertEquals("65", stored(PrintSettingsManager.DB_COLUMN_PRINTER_BRIGHTNESS));
        ((Switch) pos.findViewById(R.id.switchDithering)).setChecked(true);
        assertEquals("Used", stored(PrintSettingsManager.DB_COLUMN_DITHERING));
    }

    @Test
    public void labelDialogsOpenBeforeAnyPrinterAndOkWithoutAPickKeepsTheStoredValue() {
        Jobs.startApp(Jobs.LABEL);
        // Written directly through settingsManager before the screen is built, so the check below
        // can tell a kept value from one reset by the dialog.
        MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER, "Continuous");
        SettingsLabelPrintActivity label = screen(SettingsLabelPrintActivity.class);
        clickRow(label, 2);
        // No printer has been connected in this test, yet the speed dialog still opens with its
        // radio buttons.
        assertNotNull(dialog().findViewById(R.id.radioSpeed40));
        clickOk();
        // OK with nothing picked keeps the stored speed "6.0". The paper row below likewise keeps
        // "Continuous".
        assertEquals("6.0", stored(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_SPEED));
        clickRow(label, 0);
        clickOk();
        assertEquals("Continuous", stored(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER));
    }

    @Test
    public void settingsWithoutAnyRowOpenAndReadAsEmpty() {
        Jobs.startApp(Jobs.POS);
        // getAllDBInfo returns the stored settings as an array by position. After startApp, index
        // 1 holds "All" and index 10 holds "Bottom to Top".
        String[] all = MainActivity.mDBInfoManager.getAllDBInfo();
        assertEquals("All", all[1]);
        assertEquals("Bottom to Top", all[10]);

        // Deletes every row of the table named "PrintSetttings", spelled as it stands. The readers
        // then return arrays with null elements instead of failing.
        MainActivity.settingsDB.delete("PrintSetttings", null, null);
        assertNull(DBInfoManager.getDBInfoPos()[0]);
        assertNull(MainActivity.mDBInfoManager.getDBInfoLabel()[10]);
        SettingsPOSPrintActivity pos = screen(SettingsPOSPrintActivity.class);
        // With no row left, the POS screen still opens and its brightness label reads "20".
        assertEquals("20", ((TextView) pos.findViewById(R.id.brightnessSetTxteView)).getText().toString());
    }

    /** Shrinks the screen's list to height pixels and scrolls it to its end, so rows that leave it are reused. */
    private static ListView scrolledToEnd(Activity activity, int height) {
        ListView list = activity.findViewById(R.id.listView1);
        // The new height takes effect only after requestLayout and an idle pass lay the list out
        // again.
        list.getLayoutParams().height = height;
        list.requestLayout();
        Jobs.idle();
        // Eight steps of 60 pixels, 480 in all, with a layout pass after each. This way the list
        // recycles the rows that leave and binds the rows that enter.
        for (int i = 0; i < 8; i++) {
            list.scrollListBy(60);
            Jobs.idle();
        }
        return list;
    }

    @Test
    public void scrolledRowsShowTheirOwnLayoutAndTitle() {
        Jobs.startApp(Jobs.POS);
        ListView settings = scrolledToEnd(screen(SettingsActivity.class), 150);
        // The child index is the position minus the first visible position. Row 5 must carry the
        // auto printing switch even if its view was used for a different row before.
        assertNotNull(settings.getChildAt(5 - settings.getFirstVisiblePosition()).findViewById(R.id.switchAutoPrinting));
        // A fresh screen, because the 60-pixel check has to start from an unscrolled list.
        SettingsActivity folderRow = screen(SettingsActivity.class);
        // At 60 pixels, the first child left at the end must show the folder path title.
        assertEquals(folderRow.getString(R.string.title_auto_printing_path), ((TextView) scrolledToEnd(folderRow, 60)
                .getChildAt(0).findViewById(R.id.textView_title)).getText().toString());

        SettingsPOSPrintActivity pos = screen(SettingsPOSPrintActivity.class);
        ListView rows = scrolledToEnd(pos, 60);
        // Scrolled to the end, position 2 is the first visible row, and its child must show the
        // range title rather than a title left over from a reused row.
        assertEquals(2, rows.getFirstVisiblePosition());
        assertEquals(pos.getString(R.string.settings_range),
                ((TextView) rows.getChildAt(0).findViewById(R.id.textView_title)).getText().toString());
    }

    @Test
    public void xq840OnlyListKeepsEachRowItsAction() {
        Jobs.startApp(Jobs.POS);
        // MODE_XQ840_ONLY is a static flag that outlives the test, so finally resets it even when
        // an assertion fails.
        Constants.MODE_XQ840_ONLY = true;
        try {
            SettingsActivity settings = screen(SettingsActivity.class);
            clickRow(settings, 5);      // the folder row, row 6 of the full list
            // The intent is kept so it can be passed back with receiveResult, letting the screen
            // match the result to its request.
            Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
            assertEquals(ExplorerActivity.class.getName(), request.getComponent().getClassName());
            shadowOf(settings).receiveResult(request, Constants.RESULT_CODE_FINISH_AUTO_PRINTING_PATH,
                    new Intent().putExtra(Constants.RSP_FINISH_AUTO_PRINTING_PATH, "/sdcard/Print/"));
            // The returned path "/sdcard/Print/" is shown as "/Print" in the row detail.
            assertEquals("/Print", rowDetail(settings, 5, R.id.textView_detail));
        } finally {
            Constants.MODE_XQ840_ONLY = false;
        }
    }

    /**
     * Opens the dialog of the given row and fills the first field. It fills the second field only
     * when second is not null, then confirms.
     */
    private static void enter(SettingsLabelPrintActivity label, int row, String first, String second) {
        clickRow(label, row);
        ((EditText) dialog().findViewById(R.id.editText1)).setText(first);
        if (second != null) ((EditText) dialog().findViewById(R.id.editText2)).setText(second);
        clickOk();
    }

    @Test
    public void labelSettingsDialogsStoreValuesThatThePrintUses() throws Exception {
        Jobs.startApp(Jobs.LABEL);
        printer = Jobs.printer("SLP-TX400");
        // a first test page connects the printer: the speed dialog depends on its model
        clickRow(screen(SettingsActivity.class), 2);
        // Item 0 picks the printer from the list shown for the test page.
        clickItem(0);
        SettingsLabelPrintActivity label = screen(SettingsLabelPrintActivity.class);

        clickRow(label, 0);
        ((RadioButton) dialog().findViewById(R.id.radioContinuous)).setChecked(true);
        clickOk();
        // A density of 25 is refused with a toast and the stored value stays "15". The next call
        // then stores 10.
        enter(label, 1, "25", null);
        assertEquals("Check the value.", Jobs.toast());
        assertEquals("15", stored(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_DENSITY));
        enter(label, 1, "10", null);
        clickRow(label, 2);
        ((RadioButton) dialog().findViewById(R.id.radioSpeed40)).setChecked(true);
        clickOk();
        // Row 3 takes one value (-5), row 4 takes two (58 and 40), and row 5 takes two (3 and 4).
        enter(label, 3, "-5", null);
        enter(label, 4, "58", "40");
        enter(label, 5, "3", "4");
        clickRow(label, 6);
        ((RadioButton) dialog().findViewById(R.id.radioTopToBottom)).setChecked(true);
        clickOk();
        ((SeekBar) label.findViewById(R.id.seekBar)).setProgress(70);

        assertEquals("Continuous", stored(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_PAPER));
        // The radio labelled 40 is stored as "4.0".
        assertEquals("4.0", stored(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_SPEED));
        assertEquals("Top to Bottom", stored(PrintSettingsManager.DB_COLUMN_LABEL_PRINTER_ORIENTATION));
        // The label bar writes the same brightness column as the POS screen.
        assertEquals("70", stored(PrintSettingsManager.DB_COLUMN_PRINTER_BRIGHTNESS));

        // the label test page is sent with these settings (203 dpi: 8 dots a millimetre)
        clickRow(screen(SettingsActivity.class), 2);
        clickItem(0);
        // String.split drops trailing empty strings, so three pieces need two "P1,1" markers with
        // bytes after the second. ISO-8859-1 maps each byte to one char, so binary bytes cannot
        // upset the search.
        Jobs.await(() -> new String(printer.received(), StandardCharsets.ISO_8859_1).split("P1,1").length == 3);
        // Piece 1 lies between the first and second marker. It holds the commands of this second
        // test page, not those of the first one.
        String commands = new String(printer.received(), StandardCharsets.ISO_8859_1).split("P1,1")[1];
        // SD10 is the density 10, SF-5 the -5 from row 3, SW464 the 58 from row 4 at 8 dots a
        // millimetre (58 x 8 = 464), and SM3,4 the pair from row 5. Each must be followed by CR
        // LF.
        for (String command : new String[]{"STC", "SS2", "SD10", "SF-5", "SW464", "SL440,0,C,0", "SM3,4", "SOT"}) {
            assertTrue(command, commands.contains(command + "\r\n"));
        }
    }

    @Test
    public void changePrinterTypeResetsSettingsAndAsksAgain() {
        MainActivity main = Jobs.startApp(Jobs.POS);
        MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH, "50");
        // Item 3 of the main list opens settings for a result. The test builds SettingsActivity
        // from the recorded intent so the result can later go back to MainActivity.
        shadowOf((ListView) main.findViewById(R.id.listView1)).performItemClick(3);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();

        clickRow(settings, 4);
        // Confirming the change empties the stored printer type, resets the width from "50" to
        // "100", and ends the screen with RESULT_CODE_CHANGE_PRINTER_TYPE.
        clickOk();
        assertEquals(Constants.RESULT_CODE_CHANGE_PRINTER_TYPE, shadowOf(settings).getResultCode());
        assertEquals("", stored(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE));
        assertEquals("100", stored(PrintSettingsManager.DB_COLUMN_PRINTER_WIDTH));

        // Passing that result back makes MainActivity ask for the printer type again. Picking
        // LABEL then stores "Label Printer".
        shadowOf(main).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Jobs.idle();
        clickItem(Jobs.LABEL);
        assertEquals("Label Printer", stored(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE));
    }

    @Test
    public void autoPrintingPrintsNewPdfInFolderAndStops() throws Exception {
        Jobs.startApp(Jobs.POS);
        printer = Jobs.printer("SPP-R310");
        SettingsActivity settings = autoTarget(0);
        // Row 5 holds the auto printing switch. Turning it on stores "Used" and records a start of
        // BCMServiceManager.
        toggle(settings, 5, R.id.switchAutoPrinting);
        assertEquals("Used", stored(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(BCMServiceManager.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The folder is the stored path, created here in case it does not exist. The PDF is
        // written only after auto printing is on.
        File folder = new File(stored(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING_PATH));
        folder.mkdirs();
        PdfTest.twoPagePdf(new File(folder, "new.pdf"));
        threeScans();
        byte[] page = {0x1D, 'v', '0', 0, 72, 0, 32, 1};
        // The header must be found at two positions. The second search starts at first + 1, so the
        // first match cannot be counted again.
        Jobs.await(() -> {
            byte[] data = printer.received();
            int first = indexOf(data, page);
            return first >= 0 && indexOf(java.util.Arrays.copyOfRange(data, first + 1, data.length), page) >= 0;
        });

        // Turning the switch off again records a stop of the same service.
        toggle(settings, 5, R.id.switchAutoPrinting);
        assertEquals(BCMServiceManager.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Idles the app through three scans of the auto printing folder. */
    private static void threeScans() {
        // Each call advances the main looper clock by one second and runs the tasks that fall due,
        // three seconds in all.
        for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void stopInNotificationEndsAutoPrinting() throws Exception {
        Jobs.startApp(Jobs.POS);
        printer = Jobs.printer("SPP-R310");
        toggle(autoTarget(0), 5, R.id.switchAutoPrinting);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the start request, so the test creates the service from that
        // intent and delivers it as start id 1.
        ServiceController<BCMServiceManager> service = Robolectric.buildService(BCMServiceManager.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The first action of the foreground notification is used as the stop control. Its saved
        // intent is delivered as start id 2.
        PendingIntent stop = shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent;
        service.withIntent(shadowOf(stop).getSavedIntent()).startCommand(0, 2);
        Jobs.idle();

        File folder = new File(stored(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING_PATH));
        folder.mkdirs();
        PdfTest.twoPagePdf(new File(folder, "after-stop.pdf"));
        threeScans();
        // On top of the looper time, half a second of real time lets work on other threads run, so
        // an empty received array shows that nothing was printed.
        Thread.sleep(500);
        assertEquals(0, printer.received().length);
        // The row reads "Not Used", and a newly built MainActivity does not start the service
        // again.
        assertEquals("Not Used", rowDetail(screen(SettingsActivity.class), 5, R.id.textView_detail_autoprinting));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void choosingFolderWhileAutoPrintingIsOffOnlyStoresIt() {
        Jobs.startApp(Jobs.POS);
        // Creates the folder that the explorer should list as "Print/".
        new File(Environment.getExternalStorageDirectory(), "Print").mkdirs();
        SettingsActivity settings = screen(SettingsActivity.class);
        clickRow(settings, 6);
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class, request).setup().get();
        ListView folders = explorer.getListView();
        for (int i = 0; i < folders.getCount(); i++) {
            // Clicks the entry whose item is "Print/", wherever it falls in the list.
            if ("Print/".equals(folders.getItemAtPosition(i))) shadowOf(folders).performItemClick(i);
        }
        // Hands the explorer's result back to the settings screen, as the system would.
        shadowOf(settings).receiveResult(request, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        Jobs.idle();

        // The stored path is the external storage directory plus "/Print/", trailing slash
        // included. Auto printing stays "Not Used" and no service is started.
        assertEquals(Environment.getExternalStorageDirectory() + "/Print/", stored(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING_PATH));
        assertEquals("Not Used", stored(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
