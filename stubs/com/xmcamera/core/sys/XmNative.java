// stubs/: part of the small replacement for the camera SDK (com.xmcamera.*), which no registry serves; see README.
package com.xmcamera.core.sys;

import com.xmcamera.core.model.XmBindInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Replacement for the camera SDK's link to the device (stubs/), over plain TCP. No device is
 * reachable from here, so the device's host is a setting, the system property
 * xmcamera.device.host (127.0.0.1 when unset), in place of the address the caller names; the port
 * is the caller's.
 */
public class XmNative {
    private static final XmNative INSTANCE = new XmNative();
    private static final int CONNECT_TIMEOUT_MS = 1000;

    public static XmNative getInstance() {
        return INSTANCE;
    }

    /**
     * True when a TCP connection to the device opens within the timeout.
     */
    public boolean XmCheckConnectIPCServer(int ip, int port) {
        try (Socket socket = connect(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the bind info to the device on bindPort as one JSON line; true when it was written.
     */
    public boolean sendApBindInfo(XmBindInfo info) {
        try (Socket socket = connect(info.bindPort)) {
            String line = new JSONObject()
                    .put("ssid", info.ssid)
                    .put("userId", info.userId)
                    .put("mgrIp", info.mgrIp)
                    .put("domain", info.domain)
                    .toString();
            Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            writer.write(line + "\n");
            writer.flush();
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    private Socket connect(int port) throws IOException {
        Socket socket = new Socket();
        try {
            String host = System.getProperty("xmcamera.device.host", "127.0.0.1");
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return socket;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }
}
