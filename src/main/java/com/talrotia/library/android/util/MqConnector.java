package com.talrotia.library.android.util;

import com.talrotia.library.volley.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import app.ui.AppLog;

/**
 * The HK quote server's TCP connection (the address the quote login hands out, ip:port). connect
 * opens it and logs in with the quote token in the same CSV frame as the WebSocket:
 * {@code -1,8,1,1,<token>}; the server's type 8 reply says whether the login was accepted.
 */
public class MqConnector {

    /** The error listener of the login requests that lead to this connection. */
    public interface FailureListener extends Response.ErrorListener {
    }

    private static final int TIMEOUT_MS = 10000;
    private static Socket socket;

    /** Opens the connection and logs in; blocks until the login reply or a failure. */
    public static synchronized void connect() {
        disconnect();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(AuthenticationUtils.serverIp, Integer.parseInt(AuthenticationUtils.serverPort.trim())), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            OutputStream out = s.getOutputStream();
            String token = AppStateHelper.tradingCode == null ? "" : AppStateHelper.tradingCode;
            out.write(("-1,8,1,1," + token + "\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String header = in.readLine();
            String result = in.readLine();
            String[] fields = header == null ? new String[0] : header.split(",");
            if (fields.length > 1 && "8".equals(fields[1]) && processor.HeartbeatBase.LOGIN_SUCCESS.equals(result)) {
                s.setSoTimeout(0);
                socket = s;
                return;
            }
            AppLog.error("MqConnector", "login refused: " + result);
        } catch (IOException | RuntimeException e) {
            AppLog.error("MqConnector", "connect failed: " + e);
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    public static synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public static synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }
}
