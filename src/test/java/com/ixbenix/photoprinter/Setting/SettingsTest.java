/*
 * Robolectric tests for the app settings (MainSetting) and the printer settings
 * (MainSettingWifiBC). Each test drives the screens with SendFlow and compares what is shown or
 * sent with the host's printer and web server. openPrinterSettings waits until the printer's reply
 * has filled the screen, and the other printer tests rely on that before they touch anything.
 * enterPassword fills the AP password dialog that was opened last, so it must follow the click
 * that opens that dialog. The firmware tests set the version that host.web serves and check the
 * confirm dialog and the recorded job.
 */
package com.ixbenix.photoprinter.Setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenix.photoprinter.PhotoSend.SendFlow;
import com.ixbenix.photoprinter.host.Host;
import com.ixbenix.photoprinter.host.WifiPrinter;
import com.ixbenix.photoprinter.x46.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SettingsTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * The cast means id must name a TextView on a; a missing view fails with a
     * NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Job 28: version and store link, the print-two layout toggle, the two information rows, "new printer". */
    @Test
    public void appSettings() throws Exception {
        SendFlow flow = new SendFlow(host);
        flow.click(R.id.iv_photo_album_top_setting);
        MainSetting s = flow.top(MainSetting.class);
        // The version shown must come from the installed package's versionName, which must be
        // non-empty.
        String version = s.getPackageManager().getPackageInfo(s.getPackageName(), 0).versionName;
        assertTrue(version != null && !version.isEmpty());
        assertEquals(version, text(s, R.id.tv_setting_version));
        flow.click(R.id.fl_setting_ver);
        // The store intent has no component, so SendFlow.settle files it under outside and not on
        // the stack; the last entry is the one this click started.
        Intent store = flow.outside.get(flow.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + s.getPackageName(), store.getDataString());

        // The row toggles between two values, and two clicks bring back the start value,
        // PaperFull.
        assertEquals("PaperFull", text(s, R.id.tv_setting_more));
        flow.click(R.id.fl_setting_more);
        assertEquals("ImageFull", text(s, R.id.tv_setting_more));
        flow.click(R.id.fl_setting_more);
        assertEquals("PaperFull", text(s, R.id.tv_setting_more));

        flow.click(R.id.fl_setting_app_password_reset);
        assertTrue(flow.texts().contains(s.getString(R.string.msg_reset_printer)));
        // Each information row opens a dialog, and its btn_ok must close it before the next row is
        // clicked; it is clicked through flow so tap spacing and settling still apply.
        flow.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        flow.click(R.id.fl_setting_printer_direct_connection);
        assertTrue(flow.texts().contains(s.getString(R.string.msg_printer_direct_connection)));
        flow.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));

        flow.click(R.id.fl_setting_new_printer);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.lv_wifi_dialog);
        assertTrue(picker.isShowing() && list.getCount() > 0);
        // The host printer's name must be among the texts of the screen and its dialogs, which the
        // network list in the picker supplies.
        assertTrue(Host.texts(s).contains(host.wifiPrinter.getName()));
    }

    /** Opens the printer settings and waits till they show what the printer reports. */
    private static MainSettingWifiBC openPrinterSettings(SendFlow flow) {
        flow.click(R.id.layout_printer);
        MainSettingWifiBC s = flow.top(MainSettingWifiBC.class);
        // All three fields must be filled before the test continues; a power value of "0" counts
        // as not yet reported. awaitText fails after 20 s.
        flow.await("the printer's info", () -> !text(s, R.id.tv_setting_wifi_print_version).isEmpty()
                && !text(s, R.id.tv_setting_wifi_power).equals("0") && !text(s, R.id.tv_setting_wifi_print_status).isEmpty());
        return s;
    }

    /** Job 29: the printer's name, firmware version, MAC, AP password, sleep time and status, as it reports them. */
    @Test
    public void printerSettings() throws Exception {
        MainSettingWifiBC s = openPrinterSettings(new SendFlow(host));
        WifiPrinter p = host.wifiPrinter;
        assertEquals(p.getName(), text(s, R.id.tv_setting_wifi_name));
        assertEquals(p.getFirmwareVersion(), text(s, R.id.tv_setting_wifi_print_version));
        assertEquals(p.getMac(), text(s, R.id.tv_setting_wifi_mac));
        assertEquals(p.getApPassword(), text(s, R.id.tv_setting_wifi_pass));
        // The sleep time is shown as a plain decimal string of minutes.
        assertEquals(String.valueOf(p.getSleepMinutes()), text(s, R.id.tv_setting_wifi_power));
        assertEquals(s.getString(R.string.msg_status_info_0000), text(s, R.id.tv_setting_wifi_print_status));
    }

    /** Fills both entries of the AP password dialog and presses OK; returns the dialog. */
    private static AlertDialog enterPassword(SendFlow flow, String first, String second) {
        // This takes the latest alert, so it must be the password dialog; after a refusal the same
        // dialog stays open and is filled again.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_wifi_input1)).setText(first);
        ((EditText) d.findViewById(R.id.et_wifi_input2)).setText(second);
        flow.clickAlert(AlertDialog.BUTTON_POSITIVE);
        return d;
    }

    /** Job 30: two equal entries of 19 characters become the printer's AP password. */
    @Test
    public void changeApPassword() throws Exception {
        SendFlow flow = new SendFlow(host);
        MainSettingWifiBC s = openPrinterSettings(flow);
        flow.click(R.id.fl_setting_wifi_wifi_pass);
        // Nineteen characters: "photobee" has 8, "2024" has 4 and "printer" has 7.
        enterPassword(flow, "photobee2024printer", "photobee2024printer");
        flow.awaitText(s.getString(R.string.msg_pwd_change_success));
        assertEquals("photobee2024printer", host.wifiPrinter.getApPassword());
    }

    /** The AP password checks: a mismatch, 7 or 20 characters, and characters outside [a-z0-9] are refused; 8 are taken. */
    @Test
    public void apPasswordRules() throws Exception {
        SendFlow flow = new SendFlow(host);
        MainSettingWifiBC s = openPrinterSettings(flow);
        flow.click(R.id.fl_setting_wifi_wifi_pass);
        // Each row holds the first entry, the second entry and the expected toast. The rows are a
        // mismatch, 7 characters and 20 characters ("abcdefghij" plus "0123456789").
        String[][] refused = {
                {"abcd1234", "abcd1235", s.getString(R.string.msg_wifi_password_compare_not)},
                {"abcd123", "abcd123", s.getString(R.string.msg_wifi_password)},
                {"abcdefghij0123456789", "abcdefghij0123456789", s.getString(R.string.msg_wifi_password)},
        };
        for (String[] r : refused) {
            AlertDialog d = enterPassword(flow, r[0], r[1]);
            assertEquals(r[0], r[2], ShadowToast.getTextOfLatestToast());
            // The dialog must stay open after a refusal, so the next loop turn reuses it.
            assertTrue(d.isShowing());
        }
        // An uppercase letter and '-' break the [a-z0-9] rule: the first entry is cleared and
        // msg_en_and_number_small is shown. showedToast is used because that toast may not be the
        // latest one.
        AlertDialog d = enterPassword(flow, "Abcd-1234", "Abcd-1234");
        assertEquals("", ((EditText) d.findViewById(R.id.et_wifi_input1)).getText().toString());
        assertTrue(ShadowToast.showedToast(s.getString(R.string.msg_en_and_number_small)));
        // The password stays "12345678", the printer's value before any change here.
        assertEquals("12345678", host.wifiPrinter.getApPassword());

        // Exactly 8 lowercase letters and digits are accepted, and the printer then takes the new
        // password.
        enterPassword(flow, "abcd1234", "abcd1234");
        flow.awaitText(s.getString(R.string.msg_pwd_change_success));
        assertEquals("abcd1234", host.wifiPrinter.getApPassword());
    }

    /** Job 31: firmware.json names a newer version; after the confirm it is downloaded and sent to the printer whole. */
    @Test
    public void firmwareUpdate() throws Exception {
        SendFlow flow = new SendFlow(host);
        MainSettingWifiBC s = openPrinterSettings(flow);
        flow.click(R.id.fl_setting_wifi_print_ver);
        assertTrue(flow.texts().contains(s.getString(R.string.msg_firmwar_menu)));
        flow.clickAlert(AlertDialog.BUTTON_POSITIVE);
        flow.awaitText(s.getString(R.string.msg_firmwar_ok_update));

        List<WifiPrinter.Job> jobs = host.wifiPrinter.getJobs();
        assertEquals(1, jobs.size());
        assertTrue(jobs.get(0).isFirmware() && jobs.get(0).isComplete());
        // The job's data must equal the firmware served by host.web byte for byte, so the file is
        // sent whole.
        assertArrayEquals(host.web.getX46FirmwareData(), jobs.get(0).getData());
        ProgressDialog progress = null;
        // The last ProgressDialog shown wins; its message and progress above 50 show that the
        // update reported progress while sending.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) progress = (ProgressDialog) d;
        assertNotNull(progress);
        assertEquals(s.getString(R.string.msg_firmwar_update_ing), shadowOf(progress).getMessage().toString());
        assertTrue(progress.getProgress() > 50);
    }

    /** The firmware.json version comparison: the same, an older and no version are not newer; '_' separators count as '.'. */
    @Test
    public void firmwareVersionRules() throws Exception {
        SendFlow flow = new SendFlow(host);
        MainSettingWifiBC s = openPrinterSettings(flow);
        String[] notNewer = {"1.0.0", "0.9.9", null};
        // The values are the same version, an older version and null (no version); each must give
        // the msg_firmwar_not alert, which is then dismissed.
        for (String v : notNewer) {
            host.web.setX46Firmware(v);
            flow.click(R.id.fl_setting_wifi_print_ver);
            // The version is the assertion message, so a failure names the case; a null message is
            // allowed.
            assertEquals(v, s.getString(R.string.msg_firmwar_not), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            flow.clickAlert(AlertDialog.BUTTON_POSITIVE);
        }
        // "1_0_6" must read as 1.0.6, which is newer, so the confirm menu appears; cancelling it
        // must leave no job on the printer.
        host.web.setX46Firmware("1_0_6");
        flow.click(R.id.fl_setting_wifi_print_ver);
        assertEquals(s.getString(R.string.msg_firmwar_menu), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        flow.clickAlert(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(host.wifiPrinter.getJobs().isEmpty());
    }
}
