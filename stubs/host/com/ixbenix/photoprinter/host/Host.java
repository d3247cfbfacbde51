/*
 * Stands in for the phone the app runs on, under Robolectric: it installs the app (install-time
 * permissions, the camera app, the media store with photos made at run time), joins Wi-Fi to a home
 * network, starts the surroundings on this machine (the vendor's web service, the socket printer,
 * the Wi-Fi printer with its discovery answer), builds BCService for real and hands its binder to
 * bindService, then opens the launcher intent from the manifest, answers the permission dialog as
 * a user who allows, and idles the main looper until the screen settles. Shared by StartApp and the
 * tests.
 */
package com.ixbenix.photoprinter.host;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenix.photoprinter.SocketManager;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public static final String HOME_SSID = "HomeNet";
    /** The phone's own address on the joined network, and where the socket printer listens. */
    public static final String THIS_MACHINE = "127.0.0.1";
    /** Permissions Android grants only through the dialog; the app's others are granted at install. */
    static final Set<String> DANGEROUS = new HashSet<>(Arrays.asList(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SYSTEM_ALERT_WINDOW));
    static final long STEP_MS = 100;

    public final WebService web = new WebService();
    public final SocketPrinter socketPrinter = new SocketPrinter(THIS_MACHINE);
    public final WifiPrinter wifiPrinter = new WifiPrinter();
    public MediaProvider media;
    public BCService service;
    public ServiceController<BCService> serviceController;
    public ActivityController<? extends Activity> controller;
    public MainActivity activity;

    private boolean photos = true, savedPrinter = true;

    /** Start with an empty media store. */
    public Host withoutPhotos() { photos = false; return this; }

    /** Start as on first use: no printer saved. */
    public Host withoutSavedPrinter() { savedPrinter = false; return this; }

    /** Opens the launcher intent. */
    public Host start() throws Exception { return start(null); }

    /** Opens {@code intent} (null: the launcher intent from the manifest) and waits till the screen settles. */
    public Host start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        web.start();
        socketPrinter.start();
        wifiPrinter.start();

        install(app);
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        if (photos) media.makePhotos();
        joinWifi(HOME_SSID);

        serviceController = Robolectric.buildService(BCService.class).create();
        service = serviceController.get();
        IBinder binder = service.onBind(new Intent(app, BCService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BCService.class), binder);
        if (savedPrinter) service.savePrinter(DiscoveryAnswer.resolved(wifiPrinter));

        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        }
        if (intent.getComponent() == null) {       // an implicit intent goes where the manifest's filters send it
            android.content.pm.ResolveInfo ri = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri == null) throw new IllegalStateException("no activity takes " + intent);
            intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(cls, intent).setup();
        answerPermissionDialog();
        activity = (MainActivity) controller.get();
        settle();
        return this;
    }

    /** Stops the service (its timers die with it) and the web service and printers (their ports are freed for the next test). */
    public void stop() {
        if (serviceController != null) serviceController.destroy();
        web.stop();
        socketPrinter.stop();
        wifiPrinter.stop();
    }

    /** Install time: the manifest's permissions that need no dialog, and the camera app. */
    static void install(Application app) throws PackageManager.NameNotFoundException {
        PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        List<String> normal = new ArrayList<>();
        if (pi.requestedPermissions != null) {
            for (String p : pi.requestedPermissions) if (!DANGEROUS.contains(p)) normal.add(p);
        }
        shadowOf(app).grantPermissions(normal.toArray(new String[0]));
        CameraApp.install();
    }

    /**
     * Joins Wi-Fi network {@code ssid} (a configured network, supplicant COMPLETED, this machine's
     * address), Wi-Fi being the connected and active network, and points SocketManager's cached
     * printer address for that SSID at the socket printer on this machine.
     */
    public static void joinWifi(String ssid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + ssid + "\"";
        int netId = wm.addNetwork(conf);
        wm.enableNetwork(netId, true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setNetworkId(netId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName(THIS_MACHINE));
        shadowOf(info).setRssi(-50);
        shadowOf(wm).setConnectionInfo(info);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(wifi);

        SocketManager.m_printer_name = wm.getConnectionInfo().getSSID();
        SocketManager.m_printer_ip = THIS_MACHINE;
    }

    /** The user allows what the activity asked for; Android then resumes it. */
    public void answerPermissionDialog() {
        Activity a = controller.get();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        if (req == null) return;
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        controller.resume();
        if (shadowOf(a).getLastRequestedPermission() != req) {
            throw new IllegalStateException("the app asks for permissions again after all it asked for were allowed:"
                    + " a permission it checks is neither requested nor declared in the manifest");
        }
    }

    /** Runs the main looper for {@code ms} of app time, letting background work land. */
    public void idle(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) step();
    }

    /**
     * Idles until the screen (views, texts, images, dialogs) has stayed the same for 2 s of app time
     * and 1 s of real time with no AsyncTask running; at least 3 s, at most 30 s of app time.
     */
    public void settle() {
        long start = SystemClock.uptimeMillis();
        String last = null;
        int same = 0;
        long sameSince = System.nanoTime();
        while (SystemClock.uptimeMillis() - start < 30000) {
            step();
            String now = signature(controller.get());
            boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            if (!now.equals(last) || busy) {
                same = 0;
                sameSince = System.nanoTime();
            } else {
                same++;
            }
            last = now;
            if (same >= 20 && System.nanoTime() - sameSince >= 1_000_000_000L && SystemClock.uptimeMillis() - start >= 3000) return;
        }
    }

    private void step() {
        DiscoveryAnswer.answer(wifiPrinter);
        fireDueAlarms();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(20);            // background threads run in real time
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AlarmManager: sends each alarm whose time (wall clock or elapsed, by its type) has come. */
    static void fireDueAlarms() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
        ShadowAlarmManager sam = shadowOf(am);
        for (ShadowAlarmManager.ScheduledAlarm a : sam.getScheduledAlarms()) {
            boolean wall = a.getType() == AlarmManager.RTC || a.getType() == AlarmManager.RTC_WAKEUP;
            if (a.getTriggerAtMs() <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) sam.fireAlarm(a);
        }
    }

    /** The camera app answers the capture request the main screen started; see CameraApp.answer. */
    public Uri answerCamera() throws Exception {
        Uri u = CameraApp.answer(controller.get());
        settle();
        return u;
    }

    /** The media scanner: files the app asked MediaScannerConnection to scan join the media store. */
    public void scanMedia() throws Exception {
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            File f = new File(path);
            if (f.isFile()) media.scan(f);
        }
    }

    /** The texts shown: the activity's visible text views in order, then those of showing dialogs. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out, null);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) collect(d.getWindow().getDecorView(), out, null);
        }
        return out;
    }

    private static String signature(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), null, sb);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) collect(d.getWindow().getDecorView(), null, sb.append("|dialog:"));
        }
        return sb.toString();
    }

    private static void collect(View v, List<String> texts, StringBuilder sig) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (texts != null && t != null && t.length() > 0) texts.add(t.toString());
            if (sig != null) sig.append(v.getId()).append('"').append(t).append('"');
        }
        if (sig != null) {
            sig.append(v.getId()).append('b').append(System.identityHashCode(v.getBackground()));
            if (v instanceof ImageView) sig.append('i').append(System.identityHashCode(((ImageView) v).getDrawable()));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            if (sig != null) sig.append('[').append(g.getChildCount());
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts, sig);
            if (sig != null) sig.append(']');
        }
    }
}
