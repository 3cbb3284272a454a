/*
 * Guides the user to join the device's own Wi-Fi access point and then checks that the device
 * answers before moving on. onViewCreated picks the hint text, button label and guide video from
 * the host's device kind and config. It also registers ApConnectReceiver, which opens
 * BindProcessActivity as soon as the phone joins an SSID that ApSsidUtil accepts. The search
 * button starts disabled and is enabled by onStart after a stop, or by an activity result.
 * Pressing it polls the device on a background thread, then either reports the step through
 * AddDeviceStepCallback or shows one of two failure dialogs.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceInfoProvider;
import com.pelrelio.activity.addDevice.AddDeviceStepCallback;
import com.pelrelio.activity.addDevice.util.ApSsidUtil;
import com.pelrelio.activity.system.SystemActivityUtil;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.IpUtil;
import com.pelrelio.myutil.log.LogRecorder;
import com.pelrelio.myutil.net.NetworkUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.dialog.CommonDialog;
import com.pelrelio.widget.dialog.OnPositiveClickListener;
import com.xmcamera.core.sys.XmNative;
import com.xmcamera.utils.WifiUtil;
import com.xmcamera.utils.log.XmLog;
import com.xmcamera.utils.thread.ThreadPool;

/**
 * help user to select Ap that set network pass
 */
public class BindApSelectFragment extends BaseFragment {
    /**
     * Holds the views of the AP selection layout; bindViews must run on the inflated root before
     * any field is read, as onViewCreated does.
     */
    private static class ApSelectViews {
        private RelativeLayout titleLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;
        private TextView apSelectTip;
        private TextView ssidText;
        private CommonButton rebindButton;
        private CommonButton searchButton;
        private VideoView videoView;
        private LinearLayout videoLayout;
        private FrameLayout imageFrame;

        public void bindViews(View root) {
            titleLayout = root.findViewById(R.id.vTitleAll);
            backButton = root.findViewById(R.id.btn_bar_back);
            titleIcon = root.findViewById(R.id.iv_title_icon);
            titleText = root.findViewById(R.id.tv_bar_title);
            moreButton = root.findViewById(R.id.vMore);
            apSelectTip = root.findViewById(R.id.tvApSelectTip);
            ssidText = root.findViewById(R.id.vApSsid);
            rebindButton = root.findViewById(R.id.btn_rebind);
            searchButton = root.findViewById(R.id.btn_to_search);
            videoView = root.findViewById(R.id.vVideoView);
            videoLayout = root.findViewById(R.id.ll_video);
            imageFrame = root.findViewById(R.id.fr_img);
        }
    }

    /**
     * Opens the bind process page once the phone's wifi is connected to a device AP.
     */
    class ApConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to connectivity broadcasts, and only when Wi-Fi is connected and its
            // SSID passes ApSsidUtil.isDeviceApSsid; any other broadcast or SSID leaves the
            // receiver registered, so a later network change is still seen.
            String action = intent.getAction();
            XmLog.debug("ApConnectReceiver", "action:" + action);
            LogRecorder.record("BindApSelectFragment ApConnectReceiver onReceive action:" + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = connectManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo.isConnected()) {
                    String ssid = wifiHelper.getCurrentSsid();
                    LogRecorder.record("BindApSelectFragment ApConnectReceiver onReceive ssid:" + ssid);
                    if (ApSsidUtil.isDeviceApSsid(ssid)) {
                        XmLog.debug("ApConnectReceiver", "ssid:" + ssid);
                        // Unregistering first keeps later broadcasts from reaching this receiver,
                        // so the jump to the bind process is started at most once per
                        // registration.
                        context.unregisterReceiver(this);
                        try {
                            XmLog.debug("ApConnectReceiver", "startIntent");
                            Intent intentToProcess = new Intent(hostActivity, BindProcessActivity.class);
                            // CLEAR_TOP together with SINGLE_TOP reuses an existing
                            // BindProcessActivity in the task, clearing activities above it,
                            // instead of stacking another copy.
                            intentToProcess.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentToProcess.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            hostActivity.startActivity(intentToProcess);
                        } catch (Exception e) {

                        }
                    }
                }

            }
        }
    }

    /**
     * Both refer to the host activity through the casts in onAttach; if the first cast throws, the
     * exception is only printed and both stay null.
     */
    AddDeviceInfoProvider apActivity;
    AddDeviceStepCallback apCallback;
    ApSelectViews views;
    /**
     * Created in onViewCreated and used by the receiver and onResume to read the SSID the phone is
     * currently on.
     */
    WifiUtil wifiHelper;
    MediaController mediaController;

    ApConnectReceiver connectReceiver;
    /**
     * Set in onStop and consumed in onStart, so the search button becomes enabled the first time
     * the fragment returns to the foreground, for example after the user comes back from Wi-Fi
     * settings.
     */
    private boolean needsReenable = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            apActivity = (AddDeviceInfoProvider) activity;
            apCallback = (AddDeviceStepCallback) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_ap_select, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new ApSelectViews();
        views.bindViews(view);
        views.moreButton.setVisibility(View.INVISIBLE);
        views.titleText.setText(R.string.select_device_wifi);

        setupListeners();

        wifiHelper = new WifiUtil(hostActivity);
        // The sample SSID in the tip depends on the device kind; when the host reports neither an
        // IPC nor an IoT device it stays empty and the tip is formatted with an empty sample.
        String ssidSample = "";
        if (apActivity.isIpcDevice()) {
            ssidSample = "IPC365_xxx_xxx";
        } else if (apActivity.isIotDevice()) {
            ssidSample = "PWIOT-xxx_xxx";
        }
        views.apSelectTip.setText(String.format(getResources().getString(R.string.iot_select_ap), ssidSample));
        if (apActivity.isIpcDevice()) {
            views.searchButton.setText(getResources().getString(R.string.connected_to_ipc));
        } else {
            views.searchButton.setText(getResources().getString(R.string.connected_to_iot));
        }
        views.searchButton.setTextColor(getResources().getColor(R.color.color_white));
        // Only onStart after a stop, or onActivityResult, enables the button again.
        views.searchButton.setEnabled(false);
        //这一步的作用是核实连接的AP是不是需要连接的AP
        try {
            // A view rebuilt from the back stack keeps this fragment, so its earlier receiver goes
            // first. None is registered on the first view, and the exception is ignored.
            hostActivity.unregisterReceiver(connectReceiver);
        } catch (Exception e) {
            //还没注册或已经反注册
        }
        // A new receiver is built every time the view is created, replacing the one unregistered
        // just above.
        connectReceiver = new ApConnectReceiver();
        // Unregistered by the receiver itself on the first device-AP connection, when the view is
        // rebuilt, or in onDestroy, whichever comes first.
        NetworkUtil.registerConnectivityReceiver(hostActivity, connectReceiver);

        // The false argument builds the controller without fast-forward and rewind buttons.
        mediaController = new MediaController(getHostContext(), false);
        // Default guide video, overridden below: netType 0 with bindType 6 selects the type-6
        // video, netType 1 or 2 selects the wired guide, and any other combination keeps this one.
        // For example netType 2 with bindType 6 plays the wired guide, because netType is checked
        // first.
        String uri = "android.resource://" + hostActivity.getPackageName() + "/" + R.raw.guide_ap_bind;
        if (apActivity.getConfigInfo().netType == 0) {
            if (apActivity.getConfigInfo().bindType == 1) {
                uri = "android.resource://" + hostActivity.getPackageName() + "/" + R.raw.guide_ap_bind;
            } else if (apActivity.getConfigInfo().bindType == 6) {
                uri = "android.resource://" + hostActivity.getPackageName() + "/" + R.raw.guide_ap_bind_type6;
            }
        } else if (apActivity.getConfigInfo().netType == 1 || apActivity.getConfigInfo().netType == 2) {
            uri = "android.resource://" + hostActivity.getPackageName() + "/" + R.raw.guide_net_type_wired;
        }
        views.videoView.setVideoURI(Uri.parse(uri));
        views.videoView.setMediaController(mediaController);
        // Seeking to 1 ms gives the VideoView a frame to draw before playback starts.
        views.videoView.seekTo(1);
        views.videoView.requestFocus();
        views.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // show(0) keeps the controller on screen until it is hidden explicitly, so the
                // play control stays visible.
                mediaController.show(0);
            }
        });
        views.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After the video ends, it is rewound to its first frame and the controls are
                // shown again so it can be replayed.
                views.videoView.seekTo(1);
                mediaController.show(0);
            }
        });
        // bindType 16 replaces the video with a static image and turns the tip red; the video
        // above is still set up but its layout is hidden.
        if (apActivity.getConfigInfo().bindType == 16) {
            views.videoLayout.setVisibility(View.GONE);
            views.imageFrame.setVisibility(View.VISIBLE);
            views.apSelectTip.setTextColor(getResources().getColor(R.color.color_red));
        }


    }

    private void setupListeners() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apCallback.backToPreviousStep();
            }
        });
        views.rebindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens system Wi-Fi settings; leaving and returning stops and restarts the
                // fragment, which enables the search button through needsReenable.
                SystemActivityUtil.goWifiSetting(hostContext);
                LogRecorder.record("BindApSelectFragment SystemActivityUtil goWifiSetting");
                hostActivity.playEnterAnim();
            }
        });
        views.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check can block for six seconds or more, so it runs on ThreadPool rather
                // than the UI thread.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        LogRecorder.record("check connect ipc/iot ip!");
                        XmLog.debug("check", "check connect ipc/iot ip!");
                        hostActivity.showWaitingDialog();
                        WifiManager wifiManager = (WifiManager) getHostContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
                        int port = 23456;
                        int ip = dhcpinfo.gateway;
                        if (apActivity.isIotDevice()) {
                            ip = IpUtil.ipToInt("192.168.10.254");
                            port = 19002;
                        }
                        LogRecorder.record("XmCheckConnectIPCServer ip:" + IpUtil.intToIp(ip) + ", port:" + port + ", " +
                                "isIot:" + apActivity.isIotDevice() + ", gateway:" + IpUtil.intToIp(dhcpinfo.gateway));
                        boolean bRes = false;
                        long startTime = System.currentTimeMillis();
                        // Retries until a check succeeds or 6000 ms have passed since the first
                        // one. Each failed check is followed by a 500 ms pause, so when checks
                        // fail at once there are about a dozen attempts. A check still running at
                        // the deadline finishes before the loop condition is tested again.
                        while (System.currentTimeMillis() - startTime < 6000 && !bRes) {
                            bRes = XmNative.getInstance().XmCheckConnectIPCServer(ip, port);
                            if (!bRes) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        XmLog.debug("check", "check connect ipc/iot ip bres:" + bRes);
                        if (bRes) {
                            LogRecorder.record("check connect ipc/iot ip success!");
                            XmLog.debug("check", "check connect ipc/iot ip success!");
                            // The waiting dialog is dismissed on both outcomes before the
                            // follow-up UI is posted.
                            hostActivity.dismissWaitingDialog();
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The step callback is posted to the UI thread because this
                                    // code runs on the ThreadPool worker.
                                    apCallback.onApConnected();
                                }
                            });
                        } else {
                            hostActivity.dismissWaitingDialog();
                            int netType = NetworkUtil.getNetworkType(hostActivity);
                            // A network type of 2 leads to the mobile-data dialog; any other type
                            // leads to the generic connection-failed dialog.
                            if (netType == 2) {
                                showMobileDataDialog();
                            } else {
                                //如果wifi连不上，就提示连不上
                                LogRecorder.record("check connect ipc/iot ip fail!");
                                XmLog.debug("check", "check connect ipc/iot ip fail!");
                                showConnectFailedDialog();
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Posted to the UI thread because it is called from the ThreadPool worker; it builds a
     * titleless single-button dialog whose confirm button only dismisses it.
     */
    private void showMobileDataDialog() {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CommonDialog dialog = new CommonDialog(hostActivity);
                dialog.hideTitle();
                View view = LayoutInflater.from(hostActivity).inflate(R.layout.item_textview, null);
                TextView tvContent = view.findViewById(R.id.tv_content);
                tvContent.setText(R.string.can_not_connect_ap_please_close_mobile_data);
                dialog.setContentLayout(view);
                dialog.useSingleButton();
                dialog.setContentPadding(15);
                dialog.setPositiveButton(R.string.confirm, new OnPositiveClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }


    /**
     * Same dialog layout and threading as showMobileDataDialog, with the connection-failed text
     * instead.
     */
    private void showConnectFailedDialog() {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CommonDialog dialog = new CommonDialog(hostActivity);
                dialog.hideTitle();
                View view = LayoutInflater.from(hostActivity).inflate(R.layout.item_textview, null);
                TextView tvContent = view.findViewById(R.id.tv_content);
                tvContent.setText(R.string.connecte_to_ap_failed);
                dialog.setContentLayout(view);
                dialog.useSingleButton();
                dialog.setContentPadding(15);
                dialog.setPositiveButton(R.string.confirm, new OnPositiveClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();

                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The receiver may already have unregistered itself after a device-AP connection, or
            // been replaced when the view was rebuilt, so the resulting exception is ignored.
            hostActivity.unregisterReceiver(connectReceiver);
        } catch (Exception e) {
            //已经反注册
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the shown SSID on every resume, so it reflects a network the user picked in
        // system settings.
        String ssid = wifiHelper.getCurrentSsid();
        views.ssidText.setText(ssid);
        views.videoView.seekTo(1);
    }

    @Override
    public void onStart() {
        // On the first start the flag is false and the button stays disabled; after any stop it is
        // enabled and recolored, and the flag is cleared.
        if (needsReenable) {
            views.searchButton.setEnabled(true);
            views.searchButton.setBackgroundColor(getResources().getColor(R.color.color_primary));
            needsReenable = false;
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        //fragment从前台推到后台了/已无法交互了
        needsReenable = true;
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XmLog.debug("1234567", "onActivityResult:" + "BindAp");
        // Enables the search button for any request and result code.
        views.searchButton.setEnabled(true);
        views.searchButton.setBackgroundColor(getResources().getColor(R.color.color_primary));
    }
}
