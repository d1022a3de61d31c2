/*
 * The app's start here: Robolectric is its host. Starts the stand-in printer on 127.0.0.1:9100,
 * launches MainActivity, answers the first-start question (POS/Mobile printer), prints the rows
 * of the main menu and saves a screenshot to target/screen.png.
 *
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bixolon.mprint.MainActivity;
import com.bixolon.mprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (StandInPrinter printer = new StandInPrinter("SRP-350III", new File("target/standin-printer.bin"))) {
            printer.listen(9100);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
            if (question != null && question.isShowing()) {
                question.getListView().performItemClick(null, 1, 1);
                ShadowLooper.idleMainLooper();
            }

            ListView menu = activity.findViewById(R.id.listView1);
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                View row = menu.getAdapter().getView(i, null, menu);
                System.out.println("menu row " + i + ": " + ((TextView) row.findViewById(R.id.menu)).getText());
            }

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(bitmap));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen.png");
        }
    }
}
