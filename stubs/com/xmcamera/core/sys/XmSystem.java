// stubs/: part of the small replacement for the camera SDK (com.xmcamera.*), which no registry serves; see README.
package com.xmcamera.core.sys;

import com.xmcamera.core.model.XmIotBindState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the camera SDK's cloud client (stubs/): the cloud is not rebuilt, this keeps its
 * devices in memory. Nothing registers a device but a test's own call to registerIotDevice.
 */
public class XmSystem {
    private static final XmSystem INSTANCE = new XmSystem();

    private final Map<String, String> uuidByKey = new ConcurrentHashMap<>();
    private final Map<String, Integer> stateByUuid = new ConcurrentHashMap<>();

    public static XmSystem getInstance() {
        return INSTANCE;
    }

    /**
     * A device that joined the user's network registers its uuid under the key, with its state.
     */
    public void registerIotDevice(String key, String uuid, int bindState) {
        uuidByKey.put(key, uuid);
        stateByUuid.put(uuid, bindState);
    }

    /**
     * The uuid a device registered under the key, or null.
     */
    public String xmGetIotUuidBykey(String key) {
        return uuidByKey.get(key);
    }

    /**
     * The device's bind state, null for an unknown uuid.
     */
    public XmIotBindState xmGetIotBindState(String uuid) {
        Integer state = stateByUuid.get(uuid);
        return state == null ? null : new XmIotBindState(state);
    }

    /**
     * Binds the device to this user and returns its new state, null for an unknown uuid.
     */
    public XmIotBindState xmBindIotDevice(String uuid, String mac) {
        if (stateByUuid.replace(uuid, 1) == null) {
            return null;
        }
        return new XmIotBindState(1);
    }
}
