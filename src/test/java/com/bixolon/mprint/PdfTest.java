package com.bixolon.mprint;

import static com.bixolon.mprint.Jobs.clickOk;
import static com.bixolon.mprint.Jobs.dialog;
import static com.bixolon.mprint.Jobs.indexOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bixolon.mprint.utility.Constants;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class PdfTest {

    /**
     * GS v 0 with mode byte 0. The size bytes that follow differ from image to image, so they are
     * left out of this pattern.
     */
    private static final byte[] RASTER = {0x1D, 'v', '0', 0};
    private StandInPrinter printer;

    @After
    public void tearDown() throws Exception {
        // printer stays null in tests that never open a PDF preview.
        if (printer != null) printer.close();
        MainActivity.mBixolonPrinter.closePrinter();
    }

    /** A two-page PDF, 96 x 48 points a page (800 x 400 dots at 600 dpi). */
    static File twoPagePdf(File file) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int page = 0; page < 2; page++) {
                PDPage pdPage = new PDPage(new PDRectangle(96, 48));
                document.addPage(pdPage);
                try (PDPageContentStream content = new PDPageContentStream(document, pdPage)) {
                    // Page 0 is filled on its left half and page 1 on its right half, so the
                    // printed bytes show which page was sent.
                    content.addRect(page * 48, 0, 48, 48);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }

    /** Main menu PDF, then the file in the explorer: the preview screen it opens. */
    private PreviewActivity openPdf(MainActivity main) throws Exception {
        printer = Jobs.printer("SPP-R310");
        // The file is written into external storage, where the explorer lists it.
        twoPagePdf(new File(Environment.getExternalStorageDirectory(), "two.pdf"));

        // Row 1 of the main menu is PDF, which starts the file explorer.
        shadowOf((ListView) main.findViewById(R.id.listView1)).performItemClick(1);
        ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView files = explorer.getListView();
        int position = -1;
        // Finds the row named two.pdf. position stays -1 if the explorer does not list it.
        for (int i = 0; i < files.getCount(); i++) if ("two.pdf".equals(files.getItemAtPosition(i))) position = i;
        shadowOf(files).performItemClick(position);
        Intent preview = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Constants.REQ_PDF, preview.getStringExtra(Constants.REQ));
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        // Runs pending main-thread work so that the first page is rendered before the preview is
        // returned.
        Jobs.idle();
        return activity;
    }

    /**
     * open must bring up the range dialog, since the lines below look it up through dialog(). The
     * helper then picks a custom range from first to last and confirms with OK.
     */
    private void chooseCustomRange(Runnable open, String first, String last) {
        open.run();
        ((RadioButton) dialog().findViewById(R.id.radioRangeCustom)).setChecked(true);
        ((EditText) dialog().findViewById(R.id.editTextRangeCustomStart)).setText(first);
        ((EditText) dialog().findViewById(R.id.editTextRangeCustomEnd)).setText(last);
        clickOk();
    }

    @Test
    public void pdfPagesThroughAndPrintsCustomRange() throws Exception {
        PreviewActivity preview = openPdf(Jobs.startApp(Jobs.POS));
        assertNotNull(((ImageView) preview.findViewById(R.id.imageViewPrev)).getDrawable());
        // Rendering writes each page as a numbered PNG under the PDF folder, starting at 1.
        assertTrue(new File(Constants.strPathPDF + "1.png").exists());

        preview.findViewById(R.id.btnMovetoRight).performClick();
        // Moving right from page 1 shows the page position as a toast.
        assertEquals("2/2", Jobs.toast());

        chooseCustomRange(() -> preview.findViewById(R.id.btnSelectRange).performClick(), "2", "2");
        assertEquals("2-2", ((TextView) preview.findViewById(R.id.textViewRangeDetail)).getText().toString());
        preview.findViewById(R.id.btnPrint).performClick();
        // The result is set as soon as Print is tapped. The bytes arrive later, so they are
        // awaited below.
        assertEquals(Constants.RESULT_CODE_FINISH_PRINTING, shadowOf(preview).getResultCode());

        // one page of 800 x 400 dots printed 576 dots (72 bytes) wide
        byte[] page = {0x1D, 'v', '0', 0, 72, 0, 32, 1};
        // Width bytes 72, 0 give 576 dots and height bytes 32, 1 give 288 rows. That height is 400
        // x 576 / 800 = 288, the page scaled down to the print width.
        Jobs.await(() -> indexOf(printer.received(), page) >= 0);
        byte[] data = printer.received();
        int first = indexOf(data, RASTER);
        // No second raster command follows the first, so only page 2 was sent.
        assertEquals(-1, indexOf(java.util.Arrays.copyOfRange(data, first + 4, data.length), RASTER));
        // page 2 is black on its right half
        int row = first + page.length;
        // Byte 0 of the first row is white and byte 71 is black, matching page 2's filled right
        // half.
        assertEquals(0, data[row]);
        assertEquals((byte) 0xFF, data[row + 71]);
    }

    @Test
    public void pdfFilesAreClosedAndAMissingFileHasNoPages() throws Exception {
        Jobs.startApp(Jobs.POS);
        Uri pdf = Uri.fromFile(twoPagePdf(new File(Environment.getExternalStorageDirectory(), "two.pdf")));
        // Counts the process's open file descriptors before the PDF is read many times.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            assertEquals(2, MainActivity.mBixolonPrinter.getCountPDFPages(pdf));
            assertNotNull(MainActivity.mBixolonPrinter.getRenderPage(pdf, 1));
        }
        // After 20 rounds of counting and rendering, the descriptor count must have grown by fewer
        // than 10, so each read has to close its file.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
        // A missing file counts as zero pages rather than raising an error.
        assertEquals(0, MainActivity.mBixolonPrinter.getCountPDFPages(Uri.fromFile(new File("/no/such.pdf"))));

        // a PDF request without its file ends the preview
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra(Constants.REQ, Constants.REQ_PDF)).setup().get();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void customRangePastLastPageShowsErrorAndPrintsNothing() throws Exception {
        MainActivity main = Jobs.startApp(Jobs.POS);
        // the POS print settings take any range, not knowing the document
        SettingsPOSPrintActivity settings = Robolectric.buildActivity(SettingsPOSPrintActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.listView1);
        // Row 2 of the POS print settings opens the range dialog, and the range 2 to 3 is accepted
        // there.
        chooseCustomRange(() -> shadowOf(rows).performItemClick(2), "2", "3");
        PreviewActivity preview = openPdf(main);
        // In the preview the document has only two pages, so the same range is refused with a
        // toast.
        chooseCustomRange(() -> preview.findViewById(R.id.btnSelectRange).performClick(), "2", "3");
        assertEquals("Check the value.", Jobs.toast());

        preview.findViewById(R.id.btnPrint).performClick();
        // Printing with the stored out-of-range value stops with an error dialog.
        assertEquals("Check the page range.",
                ((TextView) dialog().findViewById(R.id.textViewMsg)).getText().toString());
        // When nothing is sent there is no event to wait for, so a fixed pause gives any
        // background print time to show up.
        Thread.sleep(500);
        assertEquals(-1, indexOf(printer.received(), RASTER));
    }
}
