/*
 * Checks, under Robolectric, three helpers that device selection and binding rely on: converting
 * IPs between dotted text and int, recognising device hotspot SSIDs, and reading the network type
 * code. The network test swaps the active NetworkInfo on the shadowed ConnectivityManager before
 * each assertion.
 */
package com.pelrelio.myutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelrelio.activity.addDevice.util.ApSsidUtil;
import com.pelrelio.myutil.net.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The rules the select and bind steps rest on where a fault would not show in
 * BindProcessActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void ipUtilUsesDhcpByteOrderBothWays() {
        // DhcpInfo keeps 192.168.10.254 with the first octet in the lowest byte
        assertEquals(0xfe0aa8c0, IpUtil.ipToInt("192.168.10.254"));
        // Reading the int from its low byte up gives 0xc0=192, 0xa8=168, 0x0a=10, 0xfe=254, so
        // intToIp must use the same order as ipToInt.
        assertEquals("192.168.10.254", IpUtil.intToIp(0xfe0aa8c0));
        // A round trip through both methods must return the input unchanged.
        assertEquals("10.0.0.1", IpUtil.intToIp(IpUtil.ipToInt("10.0.0.1")));
    }

    @Test
    public void apSsidUtilKnowsOnlyDeviceHotspots() {
        assertTrue(ApSsidUtil.isDeviceApSsid("IPC365_12_34"));
        assertTrue(ApSsidUtil.isDeviceApSsid("PWIOT-12_34"));
        assertFalse(ApSsidUtil.isDeviceApSsid("HomeWifi"));
        // A name with the hotspot prefix after other text is rejected, so the prefix has to lead
        // the SSID.
        assertFalse(ApSsidUtil.isDeviceApSsid("MyIPC365_12"));
        // Null must give false rather than throw.
        assertFalse(ApSsidUtil.isDeviceApSsid(null));
    }

    @Test
    public void networkTypeIsNoneWifiOrMobile() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at all maps to 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, NetworkUtil.getNetworkType(context));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A disconnected Wi-Fi also gives 0, so the result depends on the connection state and not
        // only the type.
        assertEquals(0, NetworkUtil.getNetworkType(context));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi maps to 1 and a connected mobile network to 2.
        assertEquals(1, NetworkUtil.getNetworkType(context));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, NetworkUtil.getNetworkType(context));
    }
}
