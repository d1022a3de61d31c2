/*
 * Drives MainActivity through Robolectric: the printer-type choice on first start, the main menu,
 * images and links shared from other apps, and Korean display of settings. Shared content goes to
 * PreviewActivity as a request for a result. The tests run that preview, feed its result back into
 * the main activity, and check that the activity passes the result on and finishes. Shared links
 * are downloaded from a local HTTP server on a background thread, so afterDownload keeps running
 * the main looper until the download's outcome shows up.
 */
package com.bixolon.mprint;

import static com.bixolon.mprint.Jobs.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.bixolon.mprint.db.PrintSettingsManager;
import com.bixolon.mprint.service.ParseLanguage;
import com.bixolon.mprint.utility.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartAsksPrinterTypeAndShowsMenu() {
        // A fresh start with no stored printer type opens a dialog listing the types, with the
        // label printer first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Label Printer", dialog().getListView().getItemAtPosition(0));
        // Picking the POS type stores it in the settings database and fills the main menu with
        // four rows.
        Jobs.clickItem(Jobs.POS);
        assertEquals("POS/Mobile Printer", MainActivity.mDBInfoManager.getDB(PrintSettingsManager.DB_COLUMN_PRINTER_TYPE));

        ListView list = main.findViewById(R.id.listView1);
        String[] rows = {"Image", "PDF", "Web page", "Settings"};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.menu)).getText().toString());
        }
    }

    @Test
    public void sharedImageOnFirstStartIsPreviewedAndItsResultGoesBack() throws Exception {
        // A 64 x 32 image file is shared as a stream, the way a gallery app sends one.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Jobs.halfBlackImage(64, 32)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        Jobs.clickItem(Jobs.POS);   // the type is chosen first, then the shared image goes on
        // The execution mode shows that the activity treats this start as a share from another
        // app.
        assertEquals(Constants.MODE_SHARE_FROM_3PARTY, MainActivity.mServiceManager.getExeMode());
        // The image goes to PreviewActivity as a request for a result, marked as an image request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(Constants.REQ_IMAGE, request.getStringExtra(Constants.REQ));

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, request).setup().get();
        // Back on the preview cancels it. Its result is then handed to the main activity by hand,
        // because Robolectric does not deliver it.
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(main).receiveResult(request, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // The main activity answers the sharing app with the cancel code and a cancel extra of
        // "0", then finishes.
        assertEquals(Constants.RESULT_CODE_CANCLE_PROCESS, shadowOf(main).getResultCode());
        assertEquals("0", shadowOf(main).getResultIntent().getStringExtra(Constants.RSP_CANCLE_PROCESS));
        assertTrue(main.isFinishing());
    }

    /** Starts the app, then shares a link to path on the local server, as another app does. */
    private static MainActivity shareLink(HttpServer server, String path, String storageState) {
        // This first activity picks the printer type, so the sharing activity built below starts
        // with a type already stored.
        Jobs.startApp(Jobs.POS);
        // The storage state is set before the share so that the download sees it.
        ShadowEnvironment.setExternalStorageState(storageState);
        String link = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)).setup().get();
    }

    /** Runs the main thread until the download's end has been handled there and check passes. */
    private static void afterDownload(BooleanSupplier check) {
        // Jobs.idle runs pending main-thread work each round. The download's end is posted from
        // its background thread, so it is handled before the check runs.
        Jobs.await(() -> {
            Jobs.idle();
            return check.getAsBoolean();
        });
    }

    @Test
    public void sharedPdfLinkIsDownloadedPrintedAndItsResultGoesBack() throws Exception {
        // The bytes of a real two-page PDF, which the server serves under /doc.pdf.
        byte[] pdf = Files.readAllBytes(PdfTest.twoPagePdf(File.createTempFile("doc", ".pdf")).toPath());
        HttpServer server = Jobs.httpServer("/doc.pdf", pdf);
        StandInPrinter printer = Jobs.printer("SPP-R310");
        try {
            MainActivity main = shareLink(server, "/doc.pdf", Environment.MEDIA_MOUNTED);
            // Downloads are saved under BIXOLON in external storage and keep the file name from
            // the link.
            File file = new File(Environment.getExternalStorageDirectory(), "BIXOLON/doc.pdf");
            // A started preview request shows that the download has finished and been handed on.
            afterDownload(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
            assertEquals(pdf.length, file.length());
            assertEquals("The file was downloaded.", Jobs.toast());

            Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Constants.REQ_PDF, request.getStringExtra(Constants.REQ));
            // The preview is given the saved file's URI, not the link.
            assertEquals(Uri.fromFile(file).toString(), request.getStringExtra(Constants.REQ_PDF_URI));
            PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, request).setup().get();
            // Lets the preview render its first page before Print is tapped.
            Jobs.idle();
            preview.findViewById(R.id.btnPrint).performClick();
            // Printing runs in the background. The ESC/POS raster command GS v 0 reaching the
            // printer shows that a page was sent.
            Jobs.await(() -> Jobs.indexOf(printer.received(), new byte[]{0x1D, 'v', '0', 0}) >= 0);
            shadowOf(main).receiveResult(request, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
            assertEquals(Constants.RESULT_CODE_FINISH_PRINTING, shadowOf(main).getResultCode());
            assertTrue(main.isFinishing());
        } finally {
            // Stopping the server, printer and link in finally keeps a failed assertion from
            // leaving them open for later tests.
            server.stop(0);
            printer.close();
            MainActivity.mBixolonPrinter.closePrinter();
        }
    }

    @Test
    public void failedDownloadClosesItsDialogAndSaysSo() throws Exception {
        // The server only knows /doc.pdf, so the request for /missing.pdf below fails.
        HttpServer server = Jobs.httpServer("/doc.pdf", new byte[0]);
        try {
            shareLink(server, "/missing.pdf", Environment.MEDIA_MOUNTED);
            afterDownload(() -> "The download failed.".equals(Jobs.toast()));
            // The download's progress dialog must be closed on failure as well.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadWithoutStorageCardSaysSo() throws Exception {
        // The file's content does not matter here, because with the storage card unmounted the
        // download is expected to fail.
        HttpServer server = Jobs.httpServer("/doc.pdf", new byte[]{'%'});
        try {
            shareLink(server, "/doc.pdf", Environment.MEDIA_UNMOUNTED);
            afterDownload(() -> "The download failed.".equals(Jobs.toast()));
            // Both the storage message and the failure message are shown.
            assertTrue(ShadowToast.showedToast("No storage card."));
        } finally {
            server.stop(0);
        }
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanDeviceShowsStoredValuesInKorean() {
        // Under the ko qualifier the app takes Korean as its language.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(ParseLanguage.KOR, ParseLanguage.getLanguage());
        // The entries of the type dialog are shown in Korean as well.
        assertEquals("포스/모바일 프린터", dialog().getListView().getItemAtPosition(1));
        Jobs.clickItem(Jobs.POS);

        // The first two settings rows show the preview-mode and printer-selection values in their
        // Korean form.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.listView1);
        assertEquals("사용 함", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.textView_detail_previewMode)).getText().toString());
        assertEquals("수동", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.textView_detail_selectPrinterType)).getText().toString());
    }
}
