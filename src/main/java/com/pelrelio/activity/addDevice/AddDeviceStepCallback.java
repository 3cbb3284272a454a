package com.pelrelio.activity.addDevice;

/**
 * How an add-device step hands on to the next one.
 */
public interface AddDeviceStepCallback {
    void backToPreviousStep();

    void onApConnected();

    void onIotBindSuccess(String uuid);
}
