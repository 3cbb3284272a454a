package com.pelrelio.activity.addDevice.iot_bind;

import android.content.Intent;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceConfigInfo;
import com.xmcamera.core.model.XmBindInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (see README): launches BindProcessActivity under Robolectric with the intent
 * that the earlier add-device step sends, and prints what the screen shows. Run it with
 * mvn -q test -Dtest=StartBindProcess [-Ddevice.type=1|2] [-Dbind.type=1] [-Dnet.type=0]
 * [-Dssid=HomeWifi] [-Duser.id=1001]. The plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartBindProcess {

    /**
     * The intent with which the earlier add-device step starts BindProcessActivity.
     */
    static Intent intent(int deviceType, int bindType, int netType, String ssid, int userId) {
        AddDeviceConfigInfo config = new AddDeviceConfigInfo();
        config.deviceType = deviceType;
        config.bindType = bindType;
        config.netType = netType;
        XmBindInfo bindInfo = new XmBindInfo();
        bindInfo.ssid = ssid;
        bindInfo.userId = userId;
        return new Intent(RuntimeEnvironment.getApplication(), BindProcessActivity.class)
                .putExtra("bind_info", bindInfo)
                .putExtra("config_info", config);
    }

    @Test
    public void start() {
        BindProcessActivity activity = Robolectric.buildActivity(BindProcessActivity.class, intent(
                Integer.getInteger("device.type", 1), Integer.getInteger("bind.type", 1),
                Integer.getInteger("net.type", 0), System.getProperty("ssid", "HomeWifi"),
                Integer.getInteger("user.id", 1001))).setup().get();
        for (int id : new int[]{R.id.tv_bar_title, R.id.tvApSelectTip, R.id.vApSsid, R.id.btn_rebind, R.id.btn_to_search}) {
            TextView view = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + view.getText()
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
    }
}
