package com.bixolon.mprint;

import static com.bixolon.mprint.Jobs.indexOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bixolon.mprint.crop.CropImage;
import com.bixolon.mprint.utility.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    @Test
    public void editedImageIsPreviewedAndPrinted() throws Exception {
        Jobs.startApp(Jobs.POS);
        try (StandInPrinter printer = Jobs.printer("SPP-R310")) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Jobs.halfBlackImage(400, 200)));
            MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
            // The preview is built from the very intent that MainActivity started for the shared
            // image.
            PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                    shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
            // Runs work the preview posted to the main looper before the menu is used.
            Jobs.idle();

            preview.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
            Intent editRequest = shadowOf(preview).getNextStartedActivityForResult().intent;
            ActivityController<EditActivity> editController = Robolectric.buildActivity(EditActivity.class, editRequest).setup();
            EditActivity edit = editController.get();

            ((SeekBar) edit.findViewById(R.id.brightnessBar)).setProgress(60);
            assertEquals("60", ((TextView) edit.findViewById(R.id.brightnessSetTxteView)).getText().toString());

            edit.findViewById(R.id.btn_edit_rotate).performClick();     // 400 x 200 becomes 200 x 400
            edit.findViewById(R.id.btn_edit_crop).performClick();
            Intent cropRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
            // The edit screen is paused and stopped while the crop screen is in front, and resumed
            // before it receives the crop result.
            editController.pause().stop();
            CropImage crop = Robolectric.buildActivity(CropImage.class, cropRequest).setup().get();
            crop.findViewById(R.id.btnEditCropOK).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
            String cropped = shadowOf(crop).getResultIntent().getStringExtra(Constants.IMAGE_PATH);
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cropped, size);
            // After rotating to 200 x 400, the middle 80 % is 160 x 320.
            assertEquals(160, size.outWidth);                          // the middle 80 %
            assertEquals(320, size.outHeight);

            editController.start().resume();
            // Each result is carried back by hand: crop to edit, then edit to preview.
            shadowOf(edit).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
            edit.findViewById(R.id.btnEditOK).performClick();
            shadowOf(preview).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

            preview.findViewById(R.id.btnPrint).performClick();
            // the edited 160 x 320 image printed 576 dots wide: 72 bytes a row, 1152 rows
            byte[] head = {0x1D, 'v', '0', 0, 72, 0, (byte) 0x80, 0x04};
            // Printing runs off the test thread, so the check polls until the header arrives.
            Jobs.await(() -> indexOf(printer.received(), head) >= 0);
            // Greater than 0 means other bytes were sent before the header.
            assertTrue(indexOf(printer.received(), head) > 0);
        }
    }

    /**
     * The minimum the edit screen needs: an image request and the file's path.
     */
    private static Intent editRequest(File image) {
        return new Intent().putExtra(Constants.REQ, Constants.REQ_IMAGE).putExtra(Constants.REQ_PATH, image.getPath());
    }

    @Test
    public void okKeepsAFileThatIsNoImage() throws Exception {
        Jobs.startApp(Jobs.POS);
        File notImage = new File(Environment.getExternalStorageDirectory(), "notes.png");
        // Text bytes under a .png name, so decoding fails.
        Files.write(notImage.toPath(), "not an image".getBytes());
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editRequest(notImage)).setup().get();
        edit.findViewById(R.id.btnEditOK).performClick();
        // OK must leave the file's bytes exactly as they were.
        assertEquals("not an image", new String(Files.readAllBytes(notImage.toPath())));
    }

    @Test
    public void restoredEditGivesTheImageBackOnOk() throws Exception {
        Jobs.startApp(Jobs.POS);
        File image = Jobs.halfBlackImage(40, 20);
        File temp = new File(image.getParent(), "shared-Temp.png");
        Files.copy(image.toPath(), temp.toPath());
        // Makes the intent manager look like an edit that was interrupted, with the temporary copy
        // as its last data path.
        MainActivity.mIntentManager.setLastActivity(2007);
        MainActivity.mIntentManager.setLastDataPath(temp.getPath());
        // RESTART_EDIT is static and shared with the other tests, so the finally block resets it.
        Constants.RESTART_EDIT = true;
        try {
            EditActivity edit = Robolectric.buildActivity(EditActivity.class, editRequest(image)).setup().get();
            edit.findViewById(R.id.btnEditOK).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
            // The result gives back the original path, and the file there still decodes as an
            // image.
            assertEquals(image.getPath(), shadowOf(edit).getResultIntent().getStringExtra(Constants.REQ_PATH_IMAGE));
            assertNotNull(BitmapFactory.decodeFile(image.getPath()));
        } finally {
            Constants.RESTART_EDIT = false;
        }
    }
}
