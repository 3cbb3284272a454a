// stubs/: part of the small replacement for the camera SDK (com.xmcamera.*), which no registry serves; see README.
package com.xmcamera.core.model;

/**
 * Stand-in for the camera SDK's bind state (stubs/): 0 not bound, 1 bound to this user, 2 bound by
 * another user.
 */
public class XmIotBindState {
    private final int bindState;

    public XmIotBindState(int bindState) {
        this.bindState = bindState;
    }

    public int getBindState() {
        return bindState;
    }
}
