/*
 * Robolectric tests that drive the print screens through SendFlow and then check what reached the
 * Host's printers: the recorded jobs, their copies, the exact bytes sent and the decoded size.
 * Each test builds its own SendFlow, which starts the host and keeps the activity stack, and the
 * host is stopped after every test. The photo positions follow SendFlow.tapPhoto: 1 is the 480x640
 * portrait and 0 is the 640x480 landscape. A print is judged done only when the app shows its
 * success or failure text, which awaitText polls for in real time.
 */
package com.ixbenix.photoprinter.PhotoSend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ixbenix.photoprinter.PhotoEdit.EditMain;
import com.ixbenix.photoprinter.host.Host;
import com.ixbenix.photoprinter.host.WifiPrinter;
import com.ixbenix.photoprinter.x46.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes BitmapFactory decode real pixels, so the size and colour checks on
 * the sent JPEGs are meaningful; the qualifiers fix the screen at 360x640 dp, mdpi.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PrintTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh Host and printers
     * with no earlier jobs.
     */
    private final Host host = new Host();

    @After
    public void stop() {
        // This runs even when a test fails, so printers and sockets from one test do not carry
        // over into the next.
        host.stop();
    }

    /** Job 25: a portrait photo, image-full, 3 copies, reaches the Wi-Fi printer whole as a 1200x1800 JPEG. */
    @Test
    public void printOnePhoto() throws Exception {
        SendFlow flow = new SendFlow(host);
        flow.click(R.id.fl_photo_album_list_cell_top);
        // Position 1 is the portrait photo, which is why the job must decode as 1200x1800 rather
        // than 1800x1200.
        flow.tapPhoto(1);
        flow.top(EditMain.class);
        flow.click(R.id.iv_edit_main_top_print);
        FinalSendBC send = flow.top(FinalSendBC.class);
        // There is no flag file and no "PhotoBee-" network here, so the life-count reset button
        // must not be visible; resetLifeCount shows the opposite case.
        assertNotEquals(View.VISIBLE, send.findViewById(R.id.iv_send_image_top_resetcnt).getVisibility());
        flow.click(R.id.iv_final_send_imagefull);
        // Each tap goes through SendFlow.tap, which spaces taps 1.1 s apart; three taps must read
        // "3", and that count must reach the job as its copies.
        for (int i = 0; i < 3; i++) flow.click(R.id.iv_final_send_up);
        assertEquals("3", ((TextView) send.findViewById(R.id.tv_final_send_count)).getText().toString());

        flow.click(R.id.iv_send_image_top_print);
        flow.awaitText(send.getString(R.string.msg_print_success));

        List<WifiPrinter.Job> jobs = host.wifiPrinter.getJobs();
        assertEquals(1, jobs.size());
        assertTrue(jobs.get(0).getError(), jobs.get(0).isComplete());
        assertEquals(3, jobs.get(0).copies);
        byte[] got = host.wifiPrinter.getLastFile();
        // The bytes the printer got must equal the temp JPEG in the app's external files dir, so
        // the app sends that file unchanged.
        assertArrayEquals(Files.readAllBytes(new File(send.getExternalFilesDir(null), "photobeex46_temp.jpg").toPath()), got);
        Bitmap b = BitmapFactory.decodeByteArray(got, 0, got.length);
        assertEquals(1200, b.getWidth());
        assertEquals(1800, b.getHeight());
    }

    /**
     * Job 26, with the image-full setting of job 28: in multi mode a third photo is refused; both
     * chosen ones reach the printer as 1800x1200 JPEGs with the whole photo between white margins.
     */
    @Test
    public void printTwoPhotos() throws Exception {
        SendFlow flow = new SendFlow(host);
        // In settings, one click on fl_setting_more switches PaperFull to ImageFull (see
        // SettingsTest.appSettings); the next click leads back to the album.
        flow.click(R.id.iv_photo_album_top_setting);
        flow.click(R.id.fl_setting_more);
        flow.click(R.id.iv_setting_left);
        flow.click(R.id.fl_photo_album_list_cell_top);
        flow.click(R.id.iv_photo_choice_top_mult);
        flow.tapPhoto(0);
        flow.tapPhoto(1);
        // Two photos are already chosen, so this third tap must be refused with the msg_max_attach
        // toast.
        flow.tapPhoto(2);
        assertEquals(flow.top().getString(R.string.msg_max_attach), ShadowToast.getTextOfLatestToast());
        flow.click(R.id.iv_photo_choice_top_print);
        FinalMoreSendBC send = flow.top(FinalMoreSendBC.class);
        assertEquals(String.format(send.getString(R.string.msg_final_more_menual2), 2),
                ((TextView) send.findViewById(R.id.tv_final_more_send_manual)).getText().toString());

        flow.click(R.id.iv_send_image_top_print);
        flow.awaitText(send.getString(R.string.msg_print_success));

        List<WifiPrinter.Job> jobs = host.wifiPrinter.getJobs();
        assertEquals(2, jobs.size());
        for (int i = 0; i < 2; i++) {
            assertTrue(jobs.get(i).getError(), jobs.get(i).isComplete());
            byte[] got = jobs.get(i).getData();
            // In multi mode each job i has its own temp file photobeex46_temp<i>.jpg, and the jobs
            // keep the order in which the photos were tapped.
            assertArrayEquals(Files.readAllBytes(new File(send.getExternalFilesDir(null), "photobeex46_temp" + i + ".jpg").toPath()), got);
            Bitmap b = BitmapFactory.decodeByteArray(got, 0, got.length);
            assertEquals(1800, b.getWidth());
            assertEquals(1200, b.getHeight());
            // OR-ing with 0x03030303 sets the low two bits of each channel, so any value from 252
            // to 255 becomes 255. For example, 0xFFFDFEFC becomes 0xFFFFFFFF, which lets JPEG
            // noise in the left margin still count as white.
            assertEquals(Color.WHITE, b.getPixel(10, 600) | 0x03030303);     // JPEG: near white
            assertNotEquals(Color.WHITE, b.getPixel(900, 600) | 0x03030303);
        }
    }

    /** Job 27: on a "PhotoBee-" socket printer, with the factory flag file, the reset sets its count to 0 and says so. */
    @Test
    public void resetLifeCount() throws Exception {
        File flag = new File(Environment.getExternalStorageDirectory(), "photo_system/reset_lifecnt.txt");
        // Both calls must return true, so the directory must not exist yet; Robolectric gives each
        // test fresh external storage.
        assertTrue(flag.getParentFile().mkdirs() && flag.createNewFile());
        SendFlow flow = new SendFlow(host);
        host.socketPrinter.setCount(57);
        // The SSID uses the "PhotoBee-" prefix the reset needs, and its number matches the count
        // set above.
        Host.joinWifi("PhotoBee-0057");
        flow.click(R.id.fl_photo_album_list_cell_top);
        flow.tapPhoto(0);
        flow.click(R.id.iv_edit_main_top_print);

        flow.click(R.id.iv_send_image_top_resetcnt);
        flow.awaitText("Life count reset -> Success(Count=0)");

        assertEquals(0, host.socketPrinter.getCount());
        List<Integer> commands = host.socketPrinter.getCommands();
        // Status reads (0x01) arrive on a timer, so how many there are varies; after removing them
        // the reset must be exactly 0x05 then 0x04.
        commands.removeIf(c -> c == 0x01);          // the app's periodic status reads
        assertEquals(Arrays.asList(0x05, 0x04), commands);
    }

    /**
     * The print job's refusal: a printer short of paper refuses the job (no file goes out; the app
     * reports the failure and the printer's error); with the printer gone, the "connect" toast.
     */
    @Test
    public void printRefused() throws Exception {
        SendFlow flow = new SendFlow(host);
        flow.click(R.id.fl_photo_album_list_cell_top);
        flow.tapPhoto(0);
        flow.click(R.id.iv_edit_main_top_print);
        FinalSendBC send = flow.top(FinalSendBC.class);
        flow.click(R.id.iv_final_send_up);
        // Paper is set to 1 after the copy count is raised; the app must then refuse the job
        // before sending any file.
        host.wifiPrinter.setPaper(1);

        flow.click(R.id.iv_send_image_top_print);
        flow.awaitText(send.getString(R.string.msg_print_fail));

        // The printer's error appears through error_unknown, formatted with the negated
        // OUT_OF_PAPER code.
        assertTrue(flow.texts().contains(String.format(send.getString(R.string.error_unknown), -WifiPrinter.OUT_OF_PAPER)));
        assertTrue(host.wifiPrinter.getJobs().isEmpty());
        assertNull(host.wifiPrinter.getLastFile());

        host.wifiPrinter.stop();
        // The test waits for the service to see the printer gone; without that wait, the print
        // could still be attempted over the old connection.
        flow.await("the app to lose the printer", () -> !host.service.isConnected());
        flow.click(R.id.iv_send_image_top_print);
        assertEquals(send.getString(R.string.msg_wifi_connect_fail), ShadowToast.getTextOfLatestToast());
    }
}
