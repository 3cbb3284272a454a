/*
 * Drives BindProcessActivity under Robolectric as a user would. Each test builds the activity from
 * StartBindProcess.intent and clicks through the select step, and through the bind step where a
 * device listens. Wi-Fi state is shadowed with setWifi. Devices are loopback ServerSockets from
 * device(port), and cloud records are registered on XmSystem. The probe and the bind run off the
 * main thread, so waitFor alternates idling the main looper with short real sleeps. @After
 * destroys the activity and closes every socket so that the next test can bind the same ports.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelrelio.R;
import com.pelrelio.myutil.IpUtil;
import com.xmcamera.core.sys.XmSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What a user does on the select and bind steps, each from the start: BindProcessActivity with the
 * intent of the earlier add-device step. The device is a ServerSocket on 127.0.0.1, the cloud
 * XmSystem.
 */
@RunWith(RobolectricTestRunner.class)
public class BindProcessActivityTest {
    /**
     * These match AddDeviceConfigInfo.DEVICE_TYPE_IPC and DEVICE_TYPE_IOT.
     */
    private static final int IPC = 1;
    private static final int IOT = 2;

    private final List<ServerSocket> devices = new CopyOnWriteArrayList<>();
    /**
     * The accept threads append to this list while the test thread reads it, hence a copy-on-write
     * list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * start replaces this controller, so stop destroys only the activity started last.
     */
    private ActivityController<BindProcessActivity> controller;

    @Before
    public void connectWifi() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = IpUtil.ipToInt("192.168.1.1");
        shadowOf(wifi).setDhcpInfo(dhcp);
        setWifi("HomeWifi", NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stop() throws IOException {
        // Still null when a test failed before it started an activity.
        if (controller != null) {
            controller.destroy();
        }
        for (ServerSocket device : devices) {
            // Closing makes the blocked accept throw, which ends that device's thread.
            device.close();
        }
    }

    @Test
    public void openShowsSelectStepForIpcCamera() {
        BindProcessActivity activity = start(IPC, 1, 0);
        assertEquals("select device wifi", text(activity, R.id.tv_bar_title));
        assertTrue(text(activity, R.id.tvApSelectTip).contains("IPC365_xxx_xxx"));
        assertEquals("connected to ipc", text(activity, R.id.btn_to_search));
        assertFalse(activity.findViewById(R.id.btn_to_search).isEnabled());
        assertTrue(video(activity).endsWith("/" + R.raw.guide_ap_bind));
        assertEquals("HomeWifi", text(activity, R.id.vApSsid));
    }

    @Test
    public void selectStepFollowsDeviceNetAndBindType() {
        BindProcessActivity iot = start(IOT, 6, 0);
        assertTrue(text(iot, R.id.tvApSelectTip).contains("PWIOT-xxx_xxx"));
        assertEquals("connected to iot", text(iot, R.id.btn_to_search));
        assertTrue(video(iot).endsWith("/" + R.raw.guide_ap_bind_type6));
        assertTrue(video(start(IPC, 1, 2)).endsWith("/" + R.raw.guide_net_type_wired));
        BindProcessActivity still = start(0, 16, 0);
        assertFalse(text(still, R.id.tvApSelectTip).contains("xxx"));
        assertEquals(View.GONE, still.findViewById(R.id.ll_video).getVisibility());
        assertEquals(View.VISIBLE, still.findViewById(R.id.fr_img).getVisibility());
        assertEquals(still.getColor(R.color.color_red), ((TextView) still.findViewById(R.id.tvApSelectTip)).getCurrentTextColor());
    }

    @Test
    public void backOnSelectStepClosesWithExitAnimation() {
        BindProcessActivity activity = start(IPC, 1, 0);
        activity.findViewById(R.id.btn_bar_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(android.R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void wifiSettingsAndBackEnablesSearch() {
        BindProcessActivity activity = start(IPC, 1, 0);
        activity.findViewById(R.id.btn_rebind).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(android.R.anim.slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        controller.pause().stop().restart().resume();
        View search = activity.findViewById(R.id.btn_to_search);
        assertTrue(search.isEnabled());
        assertEquals(activity.getColor(R.color.color_primary), ((ColorDrawable) search.getBackground()).getColor());
    }

    @Test
    public void deviceHotspotBringsBindProcessBackOnlyForDeviceSsid() {
        BindProcessActivity activity = start(IPC, 1, 0);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        setWifi("IPC365_12_34", NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindProcessActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull("the receiver has unregistered itself", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchReachingDeviceMovesToBindStep() throws IOException {
        device(23456);
        search(start(IPC, 1, 0));
    }

    @Test
    public void searchWithoutDeviceOnMobileDataAsksToCloseIt() {
        setWifi("IPC365_12_34", NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_MOBILE);
        enableAndClickSearch(start(IPC, 1, 0));
        waitFor(() -> "can not connect ap, please close mobile data".equals(dialogText(R.id.tv_content)));
    }

    @Test
    public void searchWithoutDeviceOnWifiSaysConnectFailed() {
        enableAndClickSearch(start(IOT, 6, 0));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog waiting = ShadowDialog.getLatestDialog();
        waitFor(() -> "connect to ap failed".equals(dialogText(R.id.tv_content)));
        assertFalse(waiting.isShowing());
    }

    @Test
    public void bindSendsInfoAndReportsUuidOfBoundDevice() throws IOException {
        device(19002);
        XmSystem.getInstance().registerIotDevice("9_HomeWifi", "uuid-9", 0);
        Activity activity = search(start(IOT, 6, 0, 9));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("uuid-9", shadowOf(activity).getResultIntent().getStringExtra("uuid"));
        assertTrue(received.get(0).contains("\"ssid\":\"HomeWifi\""));
        assertTrue(received.get(0).contains("\"userId\":9"));
    }

    @Test
    public void bindOfDeviceBoundByOthersOrInOtherStateShowsToast() throws IOException {
        device(23456);
        device(18002);
        XmSystem.getInstance().registerIotDevice("8_HomeWifi", "uuid-8", 2);
        XmSystem.getInstance().registerIotDevice("10_HomeWifi", "uuid-10", 3);
        Activity activity = search(start(IPC, 1, 0, 8));
        waitFor(() -> "devise is already bind by others!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        search(start(IPC, 1, 0, 10));
        waitFor(() -> "bind fail!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreachableDeviceStopsCountdownAndConfirmCloses() throws IOException {
        device(23456);
        Activity activity = search(start(IPC, 1, 0));
        waitFor(() -> "iot connect fail".equals(dialogText(R.id.tv_dialog_message)));
        Dialog connectFail = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        assertEquals("the countdown has stopped", connectFail, ShadowDialog.getLatestDialog());
        connectFail.findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeOutTryAgainGoesBackToSelectStep() throws IOException {
        Activity activity = timeOut();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        idle();
        assertTrue(step(activity) instanceof BindApSelectFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void timeOutCancelCloses() throws IOException {
        Activity activity = timeOut();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitAsksFirstThenStopsAndCloses() throws IOException {
        device(23456);
        device(18002);
        Activity activity = search(start(IPC, 1, 0));
        activity.findViewById(R.id.btn_bar_back).performClick();
        assertEquals("sure to quit the distribution network?", dialogText(R.id.tv_dialog_message));
        Dialog quit = ShadowDialog.getLatestDialog();
        quit.findViewById(R.id.btn_dialog_negative).performClick();
        assertFalse(quit.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_bar_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(android.R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    private Activity timeOut() throws IOException {
        // With both ports listening, no connect failure comes, so only the countdown ends the
        // step: nothing at 119 s, and add failed at 120 s.
        device(23456);
        device(18002);
        Activity activity = search(start(IPC, 1, 0));
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
        assertNull(dialogText(R.id.tv_dialog_message));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("add failed", dialogText(R.id.tv_dialog_message));
        return activity;
    }

    private BindProcessActivity start(int deviceType, int bindType, int netType) {
        // The default user id 7 matches no registered cloud record, so these runs never bind.
        return start(deviceType, bindType, netType, 7);
    }

    /**
     * The user id is the test's own, so that no other test's device is found under its key.
     */
    private BindProcessActivity start(int deviceType, int bindType, int netType, int userId) {
        // setup runs create, start and resume, so the select step is showing on return.
        controller = Robolectric.buildActivity(BindProcessActivity.class,
                StartBindProcess.intent(deviceType, bindType, netType, "HomeWifi", userId)).setup();
        return controller.get();
    }

    /**
     * Goes to the Wi-Fi settings and back, which enables the search, and searches.
     */
    private void enableAndClickSearch(BindProcessActivity activity) {
        activity.findViewById(R.id.btn_rebind).performClick();
        controller.pause().stop().restart().resume();
        activity.findViewById(R.id.btn_to_search).performClick();
    }

    private Activity search(BindProcessActivity activity) {
        enableAndClickSearch(activity);
        waitFor(() -> step(activity) instanceof BindApStartFragment);
        return activity;
    }

    /**
     * A device listening on 127.0.0.1 at the port; it keeps each line it is sent.
     */
    private void device(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        // Set before bind so a port can be bound again right after the previous test closed it,
        // while its old connections linger in TIME_WAIT.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        devices.add(server);
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    // Only the first line of each connection is kept; the device reads one line
                    // and closes.
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    if (line != null) {
                        received.add(line);
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    private static void setWifi(String ssid, NetworkInfo.State state, int activeType) {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi network takes the given state, while the active network takes activeType. With
        // TYPE_MOBILE, NetworkUtil.getNetworkType gives 2 even though the Wi-Fi SSID still reads
        // as the hotspot.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                null, activeType, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static Object step(Activity activity) {
        // The current step is whichever fragment fills android.R.id.content.
        return ((BindProcessActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String video(Activity activity) {
        // The URI ends with the raw resource id, so tests compare only its tail.
        return shadowOf((VideoView) activity.findViewById(R.id.vVideoView)).getVideoURIString();
    }

    /**
     * The text of the view with that id in the latest dialog that shows, or null.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, a dismissed one, or one without that view (such as a ProgressDialog) all give
        // null, so waitFor keeps polling.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(id) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, for at most 15 s of real time: the probe and
     * the bind run on threads of their own.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs what the worker threads have posted, so the check sees their
            // results.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
