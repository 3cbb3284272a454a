package com.pelrelio.activity.addDevice;

import com.xmcamera.core.model.XmBindInfo;

/**
 * What the add-device steps read of the device being added.
 */
public interface AddDeviceInfoProvider {
    XmBindInfo getBindInfo();

    AddDeviceConfigInfo getConfigInfo();

    boolean isIpcDevice();

    boolean isIotDevice();
}
