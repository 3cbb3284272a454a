package com.pelrelio.activity.addDevice;

import java.io.Serializable;

/**
 * How the device is added, as the earlier add-device step chose it.
 */
public class AddDeviceConfigInfo implements Serializable {
    public static final int DEVICE_TYPE_IPC = 1;
    public static final int DEVICE_TYPE_IOT = 2;

    public int netType;
    public int bindType;
    /**
     * DEVICE_TYPE_IPC, DEVICE_TYPE_IOT, anything else neither.
     */
    public int deviceType;
}
