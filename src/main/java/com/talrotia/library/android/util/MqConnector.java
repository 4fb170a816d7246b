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
 * {@code -1,8,1,1,<token>}; the server's type 8 reply says whether the login was accepted. Then it
 * carries the HK streaming requests (send) and their quote messages and sort replies, which QuoteBatchProcessor
 * hands to the screen on show.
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
            String token = AppStateHelper.userQuoteToken == null ? "" : AppStateHelper.userQuoteToken;
            out.write(("-1,8,1,1," + token + "\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String header = in.readLine();
            String result = in.readLine();
            String[] fields = header == null ? new String[0] : header.split(",");
            if (fields.length > 1 && "8".equals(fields[1]) && processor.HeartbeatBase.LOGIN_SUCCESS.equals(result)) {
                s.setSoTimeout(0);
                socket = s;
                startReading(s, in);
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

    /** The quote rows the server sends (message type 1), handed to the screen on show. */
    private static final app.quote.dispatch.QuoteBatchProcessor quotes = new app.quote.dispatch.QuoteBatchProcessor();
    private static final java.util.concurrent.atomic.AtomicInteger sequence = new java.util.concurrent.atomic.AtomicInteger(1);

    /**
     * Reads the server's messages until the connection ends: each is its lines up to an empty line
     * (header "seq,type,flag", then the field ids and one row a code for quotes).
     */
    private static void startReading(final Socket s, final BufferedReader in) {
        Thread reader = new Thread("mq-reader") {
            @Override
            public void run() {
                java.util.Vector<String> message = new java.util.Vector<>();
                try {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        if (!line.isEmpty()) {
                            message.add(line);
                            continue;
                        }
                        String[] header = message.isEmpty() ? new String[0] : message.get(0).split(",");
                        if (header.length > 1 && "1".equals(header[1])) {
                            quotes.handleMessage(message);
                        } else if (message.size() > 1 && message.get(1).startsWith("1,")) {
                            sorted(header[0], message);
                        }
                        message = new java.util.Vector<>();
                    }
                } catch (IOException e) {
                    AppLog.error("MqConnector", "read failed: " + e);
                } finally {
                    synchronized (MqConnector.class) {
                        if (socket == s) {
                            disconnect();
                        }
                    }
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * A sort request's rows (header "id,type,flag", the field ids 1 and the sort field, a row a code): the
     * codes in rank order as the ListState of that id, handed to the screen on show as the quote batches are.
     */
    private static void sorted(String id, java.util.List<String> message) {
        model2.ListState list = new model2.ListState();
        list.setCount(Integer.parseInt(id));
        for (String row : message.subList(2, message.size())) {
            list.getItems().add(row.split(",")[0]);
        }
        synchronized (AppStateHelper.syncLock) {
            app.quote.dispatch.QuoteBatchProcessor.pendingBatches.add(list);
            app.quote.dispatch.QuoteBatchProcessor.flushPending();
        }
    }

    /**
     * Sends one request line {@code -1,<type>,<seq>,<action>,<part>...} and returns its sequence
     * number, or -1 when not connected.
     */
    public static int send(String type, String action, String... parts) {
        Socket s;
        synchronized (MqConnector.class) {
            s = socket;
        }
        if (s == null) {
            return -1;
        }
        int seq = sequence.incrementAndGet();
        StringBuilder line = new StringBuilder("-1,").append(type).append(',').append(seq).append(',').append(action);
        for (String part : parts) {
            line.append(',').append(part == null ? "" : part);
        }
        try {
            synchronized (s) {
                s.getOutputStream().write(line.append('\n').toString().getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().flush();
            }
        } catch (IOException e) {
            AppLog.error("MqConnector", "send failed: " + e);
            return -1;
        }
        return seq;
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
