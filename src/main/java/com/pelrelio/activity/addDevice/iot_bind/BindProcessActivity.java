/*
 * Hosts the two bind steps of adding a device. onCreate reads the bind info and config from the
 * launching intent and starts on BindApSelectFragment. The fragments read that data through
 * AddDeviceInfoProvider and report progress through AddDeviceStepCallback. onApConnected pushes
 * BindApStartFragment onto the back stack. Back pops the stack or closes the activity, and
 * onIotBindSuccess closes it with the uuid as its result.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelrelio.activity.addDevice.AddDeviceConfigInfo;
import com.pelrelio.activity.addDevice.AddDeviceInfoProvider;
import com.pelrelio.activity.addDevice.AddDeviceStepCallback;
import com.pelrelio.base.BaseActivity;
import com.xmcamera.core.model.XmBindInfo;

/**
 * Joins the device's hotspot (BindApSelectFragment), then hands the device its bind info and waits
 * until it is bound (BindApStartFragment). The earlier add-device step starts it with the extras
 * "bind_info" and "config_info"; it finishes with RESULT_OK and the bound device's "uuid".
 */
public class BindProcessActivity extends BaseActivity implements AddDeviceInfoProvider, AddDeviceStepCallback {
    XmBindInfo bindInfo;
    AddDeviceConfigInfo configInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read on every create, including a recreation, so the fields are filled
        // again even when the fragments are restored from saved state.
        bindInfo = (XmBindInfo) getIntent().getSerializableExtra("bind_info");
        configInfo = (AddDeviceConfigInfo) getIntent().getSerializableExtra("config_info");
        // Only on a first create: after a recreation the fragment manager restores the steps
        // itself, and adding here would stack a second select step.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new BindApSelectFragment())
                    .commit();
        }
    }

    @Override
    public XmBindInfo getBindInfo() {
        return bindInfo;
    }

    @Override
    public AddDeviceConfigInfo getConfigInfo() {
        return configInfo;
    }

    @Override
    public boolean isIpcDevice() {
        // A deviceType other than 1 or 2 makes this and isIotDevice both false.
        return configInfo.deviceType == AddDeviceConfigInfo.DEVICE_TYPE_IPC;
    }

    @Override
    public boolean isIotDevice() {
        return configInfo.deviceType == AddDeviceConfigInfo.DEVICE_TYPE_IOT;
    }

    @Override
    public void backToPreviousStep() {
        // The back stack is non-empty only after onApConnected has pushed the bind step, so back
        // from there pops to the select step.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
            // It must follow finish() directly so that the slide-out transition applies to this
            // closing.
            playExitAnim();
        }
    }

    @Override
    public void onApConnected() {
        // replace with addToBackStack removes the select step but lets popBackStack bring it back;
        // the bind step gets the ssid from the bind info (the user's network, such as HomeWifi)
        // and the bind type.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, BindApStartFragment.newInstance(bindInfo.ssid, configInfo.bindType))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onIotBindSuccess(String uuid) {
        // The earlier add-device step reads the bound device from the "uuid" extra of this result.
        setResult(RESULT_OK, new Intent().putExtra("uuid", uuid));
        finish();
    }
}
