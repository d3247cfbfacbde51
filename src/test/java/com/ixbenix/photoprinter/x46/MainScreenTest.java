/*
 * Robolectric tests with native graphics that drive the main screen through a Host. They cover the
 * album list, opening the photo editor from an album, a share intent or the camera, the pay page,
 * the editor link, the firmware check and download, error-log upload, exit confirmation and
 * printer status popups. Tests seed and read the "main_info" SharedPreferences to set up and check
 * state, find dialogs through ShadowDialog by their message, and move the app on with host.idle
 * and host.settle. waitFor loops in real time wherever an alarm drives the behaviour. open drains
 * the intents an activity started and builds the chosen one, and assertPhotoOnWhite checks the
 * editor's canvas by sampling pixels against the fitted source photo.
 */
package com.ixbenix.photoprinter.x46;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenix.photoprinter.Attach.PhotoChoice;
import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.PhotoEdit.EditMain;
import com.ixbenix.photoprinter.WebPay;
import com.ixbenix.photoprinter.host.Host;
import com.ixbenix.photoprinter.host.WebService;
import com.ixbenix.photoprinter.ixbenix.BCService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-10 (main screen, firmware check, error log, exit, printer error popup) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own Host. Tests call start
     * themselves so they can configure the Host, the preferences or the web service first.
     */
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    // ---- jobs ----

    @Test
    public void startListsAlbumsCameraFirstAndShowsPrinter() throws Exception {   // job 1
        host.start();
        MainActivity a = host.activity;
        assertEquals("Camera", text(a, R.id.tv_photo_album_list_cell_name_top));
        assertEquals("(3)", text(a, R.id.tv_photo_album_list_cell_count_top));
        assertNotNull(((ImageView) a.findViewById(R.id.iv_photo_album_list_cell_top)).getDrawable());
        assertEquals("Travel", text(a, R.id.tv_photo_album_list_cell_name_down_1));
        assertEquals("(2)", text(a, R.id.tv_photo_album_list_cell_count_down_1));
        assertNotNull(((ImageView) a.findViewById(R.id.iv_photo_album_list_cell_down_1)).getDrawable());
        assertEquals(View.GONE, a.findViewById(R.id.tv_photo_album_not_image).getVisibility());
        assertEquals(host.wifiPrinter.getName(), text(a, R.id.tv_printer));
        // The GradientDrawable colours are compared rather than the drawables, since the view's
        // background is a separate instance from the one getDrawable returns.
        assertEquals(color(a.getDrawable(R.drawable.icn_wifi)), color(a.findViewById(R.id.iv_printer).getBackground()));
    }

    @Test
    public void startWithoutPhotosSaysSo() throws Exception {   // job 1, empty media store
        host.withoutPhotos().start();
        View none = host.activity.findViewById(R.id.tv_photo_album_not_image);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertTrue(Host.texts(host.activity).contains(host.activity.getString(R.string.label_no_image)));
        // With no photos, the top album cell is not in the layout at all.
        assertNull(host.activity.findViewById(R.id.tv_photo_album_list_cell_name_top));
    }

    @Test
    public void albumThenPhotoOpensEditMainOnWhiteCanvas() throws Exception {   // job 2
        host.start();
        host.activity.findViewById(R.id.fl_photo_album_list_cell_top).performClick();
        PhotoChoice choice = open(host.activity, PhotoChoice.class);
        assertEquals("Camera(3)", text(choice, R.id.tv_title));
        GridView grid = choice.findViewById(R.id.gv_image_list_view);
        assertEquals(3, grid.getNumColumns());
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));   // newest: IMG_0003
        EditMain edit = open(choice, EditMain.class);
        // The canvas size follows the photo's orientation: 1800 x 1200 here, and 1200 x 1800 for
        // the portrait shares below.
        assertPhotoOnWhite(shown(edit), MainActivity.s_imagePath[0], 1800, 1200);
        assertTrue(MainActivity.s_imagePath[0].endsWith("DCIM/Camera/IMG_0003.jpg"));
    }

    @Test
    public void sharedPhotoOpensEditMain() throws Exception {   // job 3
        Uri photo = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);   // IMG_0002, portrait
        host.start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo));
        EditMain edit = open(host.activity, EditMain.class);
        assertTrue(MainActivity.s_imagePath[0].endsWith("DCIM/Camera/IMG_0002.jpg"));
        assertPhotoOnWhite(shown(edit), MainActivity.s_imagePath[0], 1200, 1800);
    }

    @Test
    public void photoSharedThroughAnotherAppsProviderOpensEditMain() throws Exception {   // job 3, a content Uri with no file path
        Bitmap photo = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 90, 160));
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        Uri shared = Uri.parse("content://com.gallery.example/photos/7");
        // This Uri has no file behind it, so the app can reach the photo only by reading the
        // registered stream. The supplier makes a new stream each time the Uri is opened.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(shared, () -> new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        host.start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared));
        EditMain edit = open(host.activity, EditMain.class);
        // 400 x 500 is portrait, hence 1200 x 1800. s_imagePath[0] must point to a decodable copy
        // of the photo, because assertPhotoOnWhite reads the source from that path.
        assertPhotoOnWhite(shown(edit), MainActivity.s_imagePath[0], 1200, 1800);
    }

    @Test
    public void cameraPhotoOpensEditMain() throws Exception {   // job 4
        host.start();
        host.activity.findViewById(R.id.iv_photo_album_top_camera).performClick();
        // Returns the Uri the app asked the camera to write, or null if no capture request was
        // made.
        Uri written = host.answerCamera();
        assertNotNull("no capture request reached the camera", written);
        EditMain edit = open(host.activity, EditMain.class);
        File photo = new File(MainActivity.s_imagePath[0]);
        // The captured photo must be in the app's own external Pictures directory.
        assertEquals(host.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        assertPhotoOnWhite(shown(edit), photo.getPath(), 1800, 1200);
    }

    @Test
    public void payPageLoadsShopAndClosesOnFinish() throws Exception {   // job 5
        host.start();
        host.activity.findViewById(R.id.iv_photo_album_top_pay).performClick();
        WebPay pay = open(host.activity, WebPay.class);
        // The pay page's WebView is expected as the first child of the content view.
        WebView web = (WebView) ((android.view.ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ComVal.URL_WEBPAY, shadowOf(web).getLastLoadedUrl());
        // The finish broadcast on the web-pay channel must make the page finish.
        ComFun.sendBC(pay, ComVal.BROADCAST_WEB_PAY, "finish");
        host.idle(200);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void editorLinkOpensBrowserWithMac() throws Exception {   // job 6
        host.start();
        View editor = host.activity.findViewById(R.id.iv_photo_album_top_editor);
        assertEquals(View.VISIBLE, editor.getVisibility());
        editor.performClick();
        Intent browse = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        Uri url = browse.getData();
        assertEquals("x46.printer-service.example", url.getHost());
        assertEquals("0246580000020000", url.getQueryParameter("vip"));   // 02:46:58:00:00:02 without ':', padded to 16
        assertEquals("PhotoBeex46", url.getQueryParameter("m"));
        assertEquals("en", url.getQueryParameter("lang"));
    }

    @Test
    public void firmwareOfferedDownloadedAndRecorded() throws Exception {   // job 7
        // The server offers 1.30, so a printer on 1.20 should be offered the newer version.
        printerReported("1.20");
        host.start();
        click(latest(R.string.msg_firmwar_menu), DialogInterface.BUTTON_POSITIVE);
        host.settle();
        assertNotNull(latest(R.string.msg_firmwar_download_ok));
        assertNull(latest(R.string.msg_firmwar_download_fail));
        // download_version is written only after a successful download, and it holds the server's
        // version.
        assertEquals("1.30", prefs().getString("download_version", ""));
        assertArrayEquals(host.web.getFirmwareData(), Files.readAllBytes(firmwareFile().toPath()));
        // MAC, VER and COUNT come from the values printerReported saved, and OS and OSVER come
        // from the app.
        Map<String, String> check = host.web.getRequests("/check.asp").get(0).query;
        assertEquals(Arrays.asList("06-05-04-03-02-01", "1.20", "5", "Android", "1.0"),
                Arrays.asList(check.get("MAC"), check.get("VER"), check.get("COUNT"), check.get("OS"), check.get("OSVER")));
        Map<String, String> get = host.web.getRequests("/firmware.asp").get(0).query;
        assertEquals(Arrays.asList("06-05-04-03-02-01", "1.30", "PB_130.rbn"), Arrays.asList(get.get("MAC"), get.get("VER"), get.get("FILE")));
    }

    @Test
    public void errorLogSentAtStartAndClearedOnZero() throws Exception {   // job 8
        recordedErrors();
        host.start();
        assertEquals(new HashSet<>(Arrays.asList("06-05-04-03-02-01 8000 20240101120000", "06-05-04-03-02-01 b000 20240101120105")),
                logs());
        // The default "?" tells an emptied value apart from a missing key.
        assertEquals("", prefs().getString("error_cds", "?"));
        assertEquals("", prefs().getString("error_macs", "?"));
        int sent = host.web.getRequests("/errorlog.asp").size();
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(latest(R.string.msg_really_finish), DialogInterface.BUTTON_POSITIVE);
        // Idles for 3 s of real time after the exit is confirmed, so any upload made at exit would
        // have time to reach the server.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) host.idle(200);
        assertEquals("a log the service took is sent again at exit", sent, host.web.getRequests("/errorlog.asp").size());
    }

    @Test
    public void backAsksThenExitsAndSendsErrorLog() throws Exception {   // job 9
        recordedErrors();
        host.web.setAcceptErrorLogs(false);        // the upload at start is refused: the log is kept for the exit
        host.start();
        // The refused upload leaves nothing on the server side.
        assertTrue(host.web.getErrorLogs().isEmpty());
        host.web.setAcceptErrorLogs(true);
        MainActivity a = host.activity;
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(latest(R.string.msg_really_finish), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(latest(R.string.msg_really_finish), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        // Waits up to 10 s for the exit upload to be received and error_cds to be emptied.
        waitFor(() -> !host.web.getErrorLogs().isEmpty() && "".equals(prefs().getString("error_cds", "?")), 10000);
        assertEquals(new HashSet<>(Arrays.asList("06-05-04-03-02-01 8000 20240101120000", "06-05-04-03-02-01 b000 20240101120105")),
                logs());
    }

    @Test
    public void printerErrorPopupFromStatusAlarm() throws Exception {   // job 10
        host.start();
        // Once the device is on a printer network, status code 0x8000 from the socket printer must
        // raise the 8000 message within 30 s.
        Host.joinWifi("PhotoBee-0001");
        host.socketPrinter.setStatusCode(0x8000);
        String error = host.activity.getString(R.string.msg_status_error_8000);
        waitFor(() -> latest(error) != null, 30000);
        // Each recorded code is followed by an underscore.
        assertEquals("8000_", prefs().getString("error_cds", ""));
        host.socketPrinter.setStatusCode(0x0000);
        // A zero status must close the popup and clear both the static dialog reference and the
        // open flag.
        waitFor(() -> latest(error) == null, 30000);
        assertNull(MainActivity.sm_alertdlg);
        assertFalse(BCService.s_IsOpenWarningPopupMsg);
    }

    // ---- rules ----

    /** A bad checksum, a tiny and a short body are reported as failed and not recorded; a retry with the whole file is. */
    @Test
    public void firmwareSizeAndChecksumCheck() throws Exception {
        printerReported("1.20");
        host.web.setBadChecksum(true);
        host.start();
        click(latest(R.string.msg_firmwar_menu), DialogInterface.BUTTON_POSITIVE);
        host.settle();
        assertNull("success reported for a bad checksum", latest(R.string.msg_firmwar_download_ok));
        // The negative button on the failure dialog declines a retry.
        click(latest(R.string.msg_firmwar_download_fail), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", prefs().getString("download_version", ""));

        host.web.setBadChecksum(false);
        // Pausing and resuming runs a new check.
        host.controller.pause().resume();          // the next check, with a right checksum
        host.settle();
        byte[] whole = host.web.getFirmwareData();
        host.web.setFirmware("1.30", Arrays.copyOf(whole, 8));      // the server now sends less than it announced
        click(latest(R.string.msg_firmwar_menu), DialogInterface.BUTTON_POSITIVE);
        host.settle();
        // Trace: the 8-byte body fails, and the server is switched to half the file before the
        // retry. Half fails too, and the server is switched to the whole file. After the loop,
        // that last retry succeeds.
        for (int cut : new int[]{whole.length / 2, whole.length}) {   // after 8 bytes, then after half: failed; retry with more
            assertNull(latest(R.string.msg_firmwar_download_ok));
            assertEquals("", prefs().getString("download_version", ""));
            host.web.setFirmware("1.30", Arrays.copyOf(whole, cut));
            click(latest(R.string.msg_firmwar_download_fail), DialogInterface.BUTTON_POSITIVE);   // retry
            host.settle();
        }
        assertNotNull(latest(R.string.msg_firmwar_download_ok));
        assertEquals("1.30", prefs().getString("download_version", ""));
        assertArrayEquals(whole, Files.readAllBytes(firmwareFile().toPath()));
    }

    /** check.asp's version against the printer's and the downloaded one decides what is shown. */
    @Test
    public void versionComparisonDecidesFirmwareOffer() throws Exception {
        // No "version" in the preferences means no check request is made.
        host.start();                              // no printer version known: no check
        assertTrue(host.web.getRequests("/check.asp").isEmpty());
        String offer = host.activity.getString(R.string.msg_firmwar_menu), ready = host.activity.getString(R.string.msg_firmwar_download_ok);
        // printer version, downloaded version, file present -> what shows (server has 1.30)
        Object[][] cases = {
                {"1.20", "1.10", false, offer},
                {"1.20", "1.30", true, ready},
                {"1.20", "1.30", false, offer},
                {"1.30", "1.30", true, null},
                {"1.20", "1.40", false, null},
        };
        // For example, {"1.20", "1.30", true, ready}: the file of the server's version is already
        // present, so the ready dialog shows instead of an offer. {"1.20", "1.40", false, null}:
        // the recorded download is newer than the server's, so nothing shows.
        for (Object[] c : cases) {
            prefs().edit().putString("version", (String) c[0]).putString("download_version", (String) c[1]).commit();
            if ((Boolean) c[2]) Files.write(firmwareFile().toPath(), new byte[]{1, 2, 3});
            else firmwareFile().delete();
            host.web.clearRequests();
            // Counts the dialogs shown so far, so that only those shown for this case are read.
            int before = ShadowDialog.getShownDialogs().size();
            host.controller.pause().resume();
            host.settle();
            String what = Arrays.toString(c);
            assertEquals(what, 1, host.web.getRequests("/check.asp").size());
            List<String> shown = new ArrayList<>();
            List<Dialog> all = ShadowDialog.getShownDialogs();
            for (Dialog d : all.subList(before, all.size())) {
                shown.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
                // Dismissing them keeps this case's dialogs out of latest() in later cases.
                d.dismiss();
            }
            assertEquals(what, c[3] == null ? Arrays.asList() : Arrays.asList(c[3]), shown);
            // Compares references: only the case whose expected message is the same ready string
            // also has its title checked.
            if (c[3] == ready) assertEquals(host.activity.getString(R.string.msg_firmwar_update_ready_title),
                    String.valueOf(shadowOf((AlertDialog) all.get(before)).getTitle()));
        }
    }

    /** Each status code the printer reports as an error or notice shows its own message and enters the error list. */
    @Test
    public void statusCodesMapToMessages() throws Exception {
        host.start();
        MainActivity a = host.activity;
        String[] codes = {"8000", "8100", "8300", "8400", "8f00", "9000", "9100", "b000", "b800", "b900", "ba00", "6000"};
        StringBuilder list = new StringBuilder();
        for (String code : codes) {
            // The code goes low byte first. For "8f00", the first byte is 0x00 and the second
            // 0x8f, followed by six fixed bytes.
            byte[] status = {(byte) Integer.parseInt(code.substring(2), 16), (byte) Integer.parseInt(code.substring(0, 2), 16), 1, 0, 82, 0, 0, 0};
            MainActivity.m_errorArray = ComFun.byteArrayToHex(status).split(" ");   // as BCService reads the reply
            // Message 101 must open the popup and 102 must close it, as the assertions around them
            // show.
            a.bcHandler.sendEmptyMessage(101);
            host.idle(100);
            // Codes starting with 6 use the info message, and all others use the error message.
            String name = (code.startsWith("6") ? "msg_status_info_" : "msg_status_error_") + code;
            String message = a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
            assertNotNull(code, latest(message));
            assertTrue(code, MainActivity.sm_alertdlg.isShowing() && BCService.s_IsOpenWarningPopupMsg);
            a.bcHandler.sendEmptyMessage(102);
            host.idle(100);
            assertNull(code, latest(message));
            assertFalse(BCService.s_IsOpenWarningPopupMsg);
            list.append(code).append('_');
        }
        // Each code is appended in order with an underscore, for example "8000_8100_…_6000_".
        assertEquals(list.toString(), prefs().getString("error_cds", ""));
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // The app's own preferences file, read directly by the tests.
        return RuntimeEnvironment.getApplication().getSharedPreferences("main_info", Context.MODE_PRIVATE);
    }

    /** What an earlier run with the socket printer left: its MAC, version and print count. */
    private void printerReported(String version) {
        host.socketPrinter.setVersion(version);
        // The printer's count is saved as "5", which the check request sends as COUNT.
        prefs().edit().putString("mac", host.socketPrinter.getMac()).putString("version", host.socketPrinter.getVersion())
                .putString("total_count", "5").commit();
    }

    /** Two printer errors an earlier run recorded and could not send. */
    private static void recordedErrors() {
        // Three lists, each ending in an underscore, where entry i of each forms one log. The
        // first entries give the log "06-05-04-03-02-01 8000 20240101120000".
        prefs().edit().putString("error_macs", "06-05-04-03-02-01_06-05-04-03-02-01_").putString("error_cds", "8000_b000_")
                .putString("error_dts", "20240101120000_20240101120105_").commit();
    }

    private HashSet<String> logs() {
        HashSet<String> out = new HashSet<>();
        // Collected as a set, so the upload order does not matter.
        for (WebService.ErrorLog l : host.web.getErrorLogs()) out.add(l.toString());
        return out;
    }

    private static File firmwareFile() {
        // The file a firmware download writes, in the root of external storage.
        return new File(Environment.getExternalStorageDirectory(), "SYSTEM_PRINTER.rbn");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int color(android.graphics.drawable.Drawable d) {
        // getColor returns a ColorStateList, and its default colour is compared.
        return ((GradientDrawable) d).getColor().getDefaultColor();
    }

    /** The latest activity {@code from} started, which must be a {@code cls}, created and shown. */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent last = null;
        List<Intent> all = new ArrayList<>();
        // Drains every started intent, keeping the last one whose component is cls. The full list
        // only feeds the failure message.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            all.add(i);
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) last = i;
        }
        assertNotNull("no " + cls.getSimpleName() + " among " + all, last);
        // setup takes the activity through create, start and resume. The idle after it lets
        // background loading finish.
        T a = Robolectric.buildActivity(cls, last).setup().get();
        host.idle(3000);
        return a;
    }

    private static Bitmap shown(EditMain edit) {
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.iv_edit_main1)).getDrawable()).getBitmap();
    }

    /** {@code shown} is w x h, white around the photo at {@code path} fitted in its middle. */
    private static void assertPhotoOnWhite(Bitmap shown, String path, int w, int h) {
        assertEquals(w + "x" + h, shown.getWidth() + "x" + shown.getHeight());
        Bitmap src = BitmapFactory.decodeFile(path);
        // Fit scale and margins. For a 400 x 500 photo on 1200 x 1800, s = min(3, 3.6) = 3, left =
        // 0 and top = (1800 - 1500) / 2 = 150.
        float s = Math.min((float) w / src.getWidth(), (float) h / src.getHeight());
        float left = (w - src.getWidth() * s) / 2, top = (h - src.getHeight() * s) / 2;
        // At least one margin must exceed 20 px so there is white to sample.
        assertTrue(left > 20 || top > 20);
        // Samples the middle of whichever margin is wider.
        assertNear(Color.WHITE, left > top ? shown.getPixel((int) left / 2, h / 2) : shown.getPixel(w / 2, (int) top / 2));
        for (float[] p : new float[][]{{0.2f, 0.5f}, {0.7f, 0.3f}, {0.5f, 0.9f}}) {
            // Each source point is mapped onto the canvas by the scale and the margin offsets.
            int sx = (int) (p[0] * src.getWidth()), sy = (int) (p[1] * src.getHeight());
            assertNear(src.getPixel(sx, sy), shown.getPixel((int) (left + sx * s), (int) (top + sy * s)));
        }
    }

    private static void assertNear(int want, int got) {
        int d = Math.max(Math.abs(Color.red(want) - Color.red(got)), Math.max(Math.abs(Color.green(want) - Color.green(got)),
                Math.abs(Color.blue(want) - Color.blue(got))));
        // A difference of up to 24 per channel is accepted, allowing for JPEG and scaling changes.
        assertTrue(String.format("colour %06x, expected %06x", got & 0xffffff, want & 0xffffff), d <= 24);
    }

    private static AlertDialog latest(int message) {
        return latest(RuntimeEnvironment.getApplication().getString(message));
    }

    /** The last shown alert dialog still showing {@code message}, or null. */
    private static AlertDialog latest(String message) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog must still be showing to count, and the last match in show order wins.
            if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    private void click(AlertDialog d, int button) {
        assertNotNull("no such dialog showing", d);
        d.getButton(button).performClick();
        // Idles after the click so the app has acted on it before the test goes on.
        host.idle(200);
    }

    /** Runs the app until {@code done}, at most {@code realMs} of real time (the status alarm runs in real time). */
    private void waitFor(BooleanSupplier done, long realMs) {
        long end = System.currentTimeMillis() + realMs;
        while (!done.getAsBoolean()) {
            // Fails once the real-time limit has passed while the condition still does not hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.idle(200);
        }
    }
}
