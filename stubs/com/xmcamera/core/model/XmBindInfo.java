// stubs/: part of the small replacement for the camera SDK (com.xmcamera.*), which no registry serves; see README.
package com.xmcamera.core.model;

import java.io.Serializable;

/**
 * Stand-in for the camera SDK's bind info (stubs/: the SDK is not served). What the device needs
 * to join the user's network and account, and where the phone sends it.
 */
public class XmBindInfo implements Serializable {
    public int bindIpInt;
    public String bindIp;
    public int bindPort;
    public String mgrIp;
    public int userId;
    public String domain;
    public String ssid;
}
