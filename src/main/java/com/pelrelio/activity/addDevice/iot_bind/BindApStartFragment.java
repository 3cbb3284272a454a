/*
 * Runs the bind step once the phone is on the device AP. It sends bind parameters to the device,
 * polls for the device's uuid, queries its bind state and binds it, while a two-minute countdown
 * drives a reversed progress bar. beginBind starts both CountdownTimer and BindThread, which share
 * the volatile stopped flag and elapsedSeconds. stopBind sets the flag, stops the timer and
 * refills the bar. Timer ticks and the timeout reach the UI as WaitHandler messages 1000 and 1001,
 * and a successful bind is reported to the host's AddDeviceStepCallback with the found uuid.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceInfoProvider;
import com.pelrelio.activity.addDevice.AddDeviceStepCallback;
import com.pelrelio.activity.addDevice.util.IotKeyUtil;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.IpUtil;
import com.pelrelio.myutil.log.LogRecorder;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.CommonDialog;
import com.pelrelio.widget.dialog.OnNegativeClickListener;
import com.pelrelio.widget.dialog.OnPositiveClickListener;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.xmcamera.core.model.XmBindInfo;
import com.xmcamera.core.model.XmIotBindState;
import com.xmcamera.core.sys.XmNative;
import com.xmcamera.utils.StringUtil;
import com.xmcamera.utils.ToastUtil;
import com.xmcamera.utils.WifiUtil;
import com.xmcamera.utils.log.XmLog;
import com.xmcamera.utils.timer.RepeatTimer;

import java.lang.ref.WeakReference;

public class BindApStartFragment extends BaseFragment {
    private static class BindWaitViews {
        private RelativeLayout titleLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;
        private PwRoundProgressBar progressBar;
        private TextView promptText;

        public void bindViews(View root) {
            titleLayout = root.findViewById(R.id.vTitleAll);
            backButton = root.findViewById(R.id.btn_bar_back);
            titleIcon = root.findViewById(R.id.iv_title_icon);
            titleText = root.findViewById(R.id.tv_bar_title);
            moreButton = root.findViewById(R.id.vMore);
            progressBar = root.findViewById(R.id.vProgress);
            promptText = root.findViewById(R.id.vPrompt);
        }

        /**
         * Fills the bar to max and reverses it, so the countdown can lower it by setting the
         * remaining seconds as progress.
         */
        public void setProgressMax(int max) {
            progressBar.setMax(max);
            progressBar.setProgress(max);
            progressBar.setReverse(true);
        }

        public void showProgress(int maxTime) {
            setProgressMax(maxTime);
            promptText.setText(R.string.wait_for_device_connect);
        }

        /**
         * Changes only the text and leaves the bar where it is.
         */
        public void showWaitingPrompt() {
            promptText.setText(R.string.wait_for_device_connect);
        }
    }

    /**
     * Keeps only a weak reference to the fragment, so queued messages do not hold it after it is
     * gone. Messages are dropped when the fragment is collected or its isHostAlive() check fails.
     */
    private static class WaitHandler extends Handler {
        WeakReference<BindApStartFragment> fragmentRef;

        WaitHandler(BindApStartFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1000 sets the bar to the remaining seconds carried in arg1; 1001 signals the
            // timeout and opens the add-failed dialog.
            if (fragmentRef.get() == null || !fragmentRef.get().isHostAlive()) {
                return;
            }
            switch (msg.what) {
                case 1000:
                    fragmentRef.get().waitViews.progressBar.setProgress(msg.arg1);
                    break;

                case 1001:
                    fragmentRef.get().showAddFailedDialog();
                    break;
            }
        }
    }

    /**
     * Counts elapsedSeconds up once per tick and sends the remaining time. With timeoutSeconds at
     * 120, the tick that makes elapsedSeconds 30 sends 90, and the 120th tick sends 0 and then
     * message 1001. On timeout it stops only the timer; stopped stays false, so BindThread keeps
     * polling until a dialog button calls stopBind.
     */
    private class CountdownTimer extends RepeatTimer {
        public CountdownTimer() {
            super(true);
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            // A tick that arrives after stopBind has set the flag stops the timer and posts no
            // progress.
            if (isStopped()) {
                countdownTimer.stop();
                return;
            }
            ++elapsedSeconds;
            Message msg = waitHandler.obtainMessage();
            msg.what = 1000;//什么时候发1001呢,在倒计时时间到的时候就发
            msg.arg1 = timeoutSeconds - elapsedSeconds;
            waitHandler.sendMessage(msg);
            if (elapsedSeconds >= timeoutSeconds) {
                countdownTimer.stop();
                elapsedSeconds = 0;
                waitHandler.sendEmptyMessage(1001);//这个消息就告诉页面搞一个对话框
            }
        }
    }

    class BindThread extends Thread {
        @Override
        public void run() {
            XmBindInfo apBindInfo = apActivity.getBindInfo();
            if (bindType == 1) {
                WifiManager wifiManager = (WifiManager) getHostContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcpinfo =  wifiManager.getDhcpInfo();
                apBindInfo.bindIpInt = dhcpinfo.gateway;
                apBindInfo.bindIp = IpUtil.intToIp(dhcpinfo.gateway);
                apBindInfo.bindPort = 18002;
            }else if (bindType==6){
                apBindInfo.bindIpInt = IpUtil.ipToInt("192.168.10.254");
                apBindInfo.bindIp = "192.168.10.254";
                apBindInfo.bindPort = 19002;
            }
            LogRecorder.record("AP bind param:apBindInfo.bindIp:" + apBindInfo.bindIp + " mBindInfo.mgrIp:"
                    + apBindInfo.mgrIp + ", mBindInfo.userId:" + apBindInfo.userId + ", mBindInfo.domain:"
                    + apBindInfo.domain);

            // When the device does not accept the bind info, the thread stops the countdown, shows
            // the connection-failed dialog and returns without polling.
            boolean result = XmNative.getInstance().sendApBindInfo(apBindInfo);
            if (!result) {
                //强制断开
                stopBind();
                showConnectFailedDialog();
                return;
            }
            String key = IotKeyUtil.buildUuidKey(apBindInfo.userId, apBindInfo.ssid);//根据用户id和ssid计算key，用key查询uuid，再判断是否绑定过，再绑定
            // Polls once per second until stopBind sets the flag or bindDevice returns true; an
            // empty uuid, or a false return from bindDevice, just waits for the next round.
            while (!isStopped()) {
                String uuid = xmSystem.xmGetIotUuidBykey(key);
                if (StringUtil.isNotEmpty(uuid)) {
                    //查到了 uuid
                    bindUuid = uuid;
                    if (bindDevice(uuid)) {
                        stopBind();
                        return;
                    }
                }
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false only when the state query or the bind command gives null, which lets
     * BindThread retry. States 0 and 1 send the bind command and post onBindSuccess, while state 2
     * and any other state show a toast. All of these cases return true, which ends the polling.
     */
    private boolean bindDevice(String uuid) {
        XmIotBindState result = xmSystem.xmGetIotBindState(uuid);
        if (null == result) {
            //绑定查询失败
            XmLog.error("AAAAAEEEEE", "bindIOTDevice fail! mac:" + uuid);
            return false;
        }
        if (result.getBindState() == 0 || result.getBindState() == 1) {
            //发送绑定指令
            if (null == xmSystem.xmBindIotDevice(bindUuid, uuid)) {
                return false;
            }
            // onBindSuccess is posted through waitHandler rather than called on the bind thread.
            waitHandler.post(new Runnable() {
                @Override
                public void run() {
                    onBindSuccess();
                }
            });
        } else if (result.getBindState() == 2) {
            ToastUtil.show(hostActivity, "devise is already bind by others!");
        } else {
            XmLog.error("AAAAAEEEEE", "bindIOTDevice fail! mac:" + uuid + ", bindState:" + result.getBindState());
            ToastUtil.show(hostActivity, "bind fail!");
        }
        return true;
    }

    /**
     * The ssid and bindType travel in the argument bundle and are read back in onCreate; with no
     * arguments, ssid stays null and bindType 0, which matches neither address branch in
     * BindThread.
     */
    public static Fragment newInstance(String ssid, int bindType) {
        BindApStartFragment fragment = new BindApStartFragment();
        Bundle args = new Bundle();
        args.putString("arg_ssid", ssid);
        args.putInt("ARG_BindType", bindType);
        fragment.setArguments(args);
        return fragment;
    }

    BindWaitViews waitViews;
    WifiUtil ssidHelper;
    AddDeviceInfoProvider apActivity;
    AddDeviceStepCallback apCallback;

    String ssid;
    String bindUuid;//to be bind uuid
    int bindType;
    /**
     * Countdown length in seconds and also the progress bar maximum, so each tick lowers the bar
     * by one unit.
     */
    private int timeoutSeconds = 2 * 60;
    /**
     * Written by beginBind and stopBind and read by BindThread and CountdownTimer on other
     * threads, hence volatile.
     */
    private volatile boolean stopped;//record the stopping stage of BindThread
    private int elapsedSeconds = 0;
    private CountdownTimer countdownTimer;

    private BindThread bindThread;//bind thread
    /**
     * Created with the fragment, so the handler uses the looper of the thread that constructs the
     * fragment.
     */
    private WaitHandler waitHandler = new WaitHandler(this);





    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            ssid = bundle.getString("arg_ssid");
            bindType = bundle.getInt("ARG_BindType");
        }
    }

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
        return inflater.inflate(R.layout.iot_ap_bind_wait, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        waitViews = new BindWaitViews();
        waitViews.bindViews(view);
        // The bar starts full at timeoutSeconds before the countdown begins.
        waitViews.showProgress(timeoutSeconds);
        waitViews.moreButton.setVisibility(View.INVISIBLE);
        waitViews.titleText.setText(R.string.add_device_set_camera);
        setupCancelClick();
        // The timer must exist before beginBind, which starts it.
        countdownTimer = new CountdownTimer();
        ssidHelper = new WifiUtil(hostActivity);
        //开启倒计时定时器并启动配网提示
        beginBind();
    }

    @Override
    public void onDestroy() {
        // Ends the polling loop and the countdown when the fragment is destroyed.
        stopBind();
        super.onDestroy();
    }

    private void setupCancelClick() {
        waitViews.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming quits the whole flow: binding stops and the host activity finishes;
                // cancel only closes the dialog.
                CommonDialog dialog = new CommonDialog(getHostContext());
                dialog.setMessage(R.string.sure_to_quit_the_distribution_network);
                dialog.setNegativeButton(R.string.cancel, new OnNegativeClickListener() {
                    @Override
                    public void onClick() {

                    }
                });
                dialog.setPositiveButton(R.string.confirm, new OnPositiveClickListener() {
                    @Override
                    public void onClick() {
                        stopBind();
                        hostActivity.finish();
                        hostActivity.playExitAnim();
                    }
                });
                dialog.show();

            }
        });


    }

    /**
     * 开启倒计时定时器并启动绑定线程
     */
    void beginBind() {
        LogRecorder.record("BindApStartFragment ===beginBind===");
        // The flag is cleared before the thread starts, so the polling loop does not exit at once,
        // and elapsedSeconds restarts the countdown from zero.
        stopped = false;
        elapsedSeconds = 0;
        countdownTimer.start(1000, true);
        bindThread = new BindThread();//启动绑定绑定设备的线程
        bindThread.start();
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitViews.showWaitingPrompt();
            }
        });
    }

    /**
     * Reached from cancel, the dialogs, destroy, success and a failed send; repeated calls set the
     * same state again and reset the bar to full.
     */
    void stopBind() {
        stopped = true;
        elapsedSeconds = 0;
        countdownTimer.stop();
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitViews.showProgress(timeoutSeconds);
            }
        });
    }

    boolean isStopped() {
        return stopped;
    }


    /**
     * Shown by WaitHandler on timeout: cancel finishes the activity and try again returns to the
     * previous step, both after stopping the bind.
     */
    private void showAddFailedDialog() {
        CommonDialog dialog = new CommonDialog(hostActivity);
        dialog.setMessage(R.string.add_failed);
        dialog.setNegativeButton(R.string.cancel, new OnNegativeClickListener() {
            @Override
            public void onClick() {
                stopBind();
                hostActivity.finish();
            }
        });
        dialog.setPositiveButton(R.string.try_again, new OnPositiveClickListener() {
            @Override
            public void onClick() {
                stopBind();
                apCallback.backToPreviousStep();
            }
        });
        dialog.show();
    }

    private void showConnectFailedDialog() {
        // Posted to the UI thread because it is called from BindThread.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown only when isHostAlive() passes at the time the runnable runs.
                if (isHostAlive()) {
                    CommonDialog dialog = new CommonDialog(hostActivity);
                    dialog.setTitleText(R.string.dialog_title).setMessage(R.string.iot_connect_fail).setPositiveButton(hostActivity.getResources().getString(R.string.confirm), new OnPositiveClickListener() {
                        @Override
                        public void onClick() {
                            stopBind();
                            hostActivity.finish();
                            hostActivity.playExitAnim();
                        }
                    });
                    dialog.setOutsideCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    private void onBindSuccess() {
        // Passes the uuid that BindThread found to the host.
        apCallback.onIotBindSuccess(bindUuid);
    }
}
