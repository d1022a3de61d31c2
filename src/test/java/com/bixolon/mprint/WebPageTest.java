/*
 * Robolectric test of printing a web page from end to end. A local HTTP server serves a 150-line
 * page, and its address is typed into the dialog that main list item 2 opens. URLActivity captures
 * the page and starts PreviewActivity, whose print button sends it to the printer from
 * Jobs.printer. Each started activity is taken from its recorded intent and built by the test, and
 * the check waits until a page header appears twice in the received bytes.
 */
package com.bixolon.mprint;

import static com.bixolon.mprint.Jobs.dialog;
import static com.bixolon.mprint.Jobs.indexOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bixolon.mprint.utility.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void webPageIsCapturedIntoPagesAndPrinted() throws Exception {
        StringBuilder html = new StringBuilder("<html><body>");
        // 150 short lines with breaks give a tall page. The request checked below ends at page
        // "2".
        for (int i = 1; i <= 150; i++) html.append("Line ").append(i).append("<br>");
        byte[] page = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        HttpServer server = Jobs.httpServer("/page.html", page);
        MainActivity main = Jobs.startApp(Jobs.POS);
        try (StandInPrinter printer = Jobs.printer("SPP-R310")) {
            shadowOf((ListView) main.findViewById(R.id.listView1)).performItemClick(2);
            // The dialog's custom view holds the address field as its first child.
            ViewGroup custom = dialog().findViewById(android.R.id.custom);
            EditText address = (EditText) custom.getChildAt(0);
            address.setText("http://127.0.0.1:" + server.getAddress().getPort() + "/page.html");
            Jobs.clickOk();

            URLActivity web = Robolectric.buildActivity(URLActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            Jobs.idle();
            Intent request = shadowOf(web).getNextStartedActivity();
            assertEquals(Constants.REQ_WEB_PAGE, request.getStringExtra(Constants.REQ));
            // URLActivity starts the preview with a web page request whose end page is "2".
            assertEquals("2", request.getStringExtra(Constants.REQ_WEB_END_PAGE));

            PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, request).setup().get();
            Jobs.idle();
            preview.findViewById(R.id.btnPrint).performClick();
            // two pages of 320 x 1920 pixels, each printed 576 dots wide (3456 rows)
            byte[] head = {0x1D, 'v', '0', 0, 72, 0, (byte) 0x80, 0x0D};
            // 0x80, 0x0D is 3456 written low byte first (0x0D80), and 72 bytes a row give the 576
            // dots (576 / 8 = 72). The second search starts at first + 1, so one match is not
            // counted twice.
            Jobs.await(() -> {
                byte[] data = printer.received();
                int first = indexOf(data, head);
                return first >= 0 && indexOf(Arrays.copyOfRange(data, first + 1, data.length), head) >= 0;
            });
        } finally {
            // Stops the server with no delay even when the test fails. The printer is closed by
            // try-with-resources.
            server.stop(0);
        }
    }
}
