/*
 * An activity that drives reconnection of the message connection in one of two modes, taken from
 * the "reconnect_type" extra. The static instance and isCreated flag keep a single live screen: a
 * second launch finishes at once, first switching a live WEBSOCKET session to TCP when TCP is
 * requested. While started, a Timer calls checkConnection every five seconds. In TCP mode each
 * tick asks the server for an address and stores it, then starts a thread that waits for
 * MqConnector to connect before posting message 1 to close the screen. onStop cancels polling, and
 * the back key offers logout.
 */
package com.talrotia.library.android.mq;

import app.res.ResIds;
import app.res.StringRes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MqConnector;
import com.talrotia.library.volley.Response;

import java.util.Timer;
import java.util.TimerTask;

import network.ResponseError;

public class Reconnect extends Activity {
    public AlertDialog dialog;
    Intent           intent;
    Thread           reconnectThread;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that created
     * the activity. Message 0 shows the failure dialog, message 1 finishes the screen and clears
     * AppStateHelper.isPushEnabled, and other codes are ignored.
     */
    Handler          handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showReconnectFailedDialog();
                    break;
                case 1:
                    finish();
                    AppStateHelper.isPushEnabled = false;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The live screen that the static methods act on; set by the first launch in onCreate and
     * cleared in onDestroy only by that same object.
     */
    private static Reconnect instance;
    /**
     * Mode of the live session; onDestroy resets it to WEBSOCKET, so isTcp returns false when no
     * screen is live.
     */
    private static ReconnectType currentType = ReconnectType.WEBSOCKET;
    private                                  Timer               timer         = null;
    /**
     * Mode of this object, read from the launch intent; stays TCP when the extra is absent.
     */
    private                                  ReconnectType       reconnectType = ReconnectType.TCP;
    /**
     * Set once an attempt is under way so later ticks or server replies do not start a second one;
     * cleared in onStart and restartPolling.
     */
    private                                  boolean             reconnecting  = false;
    /**
     * True from the first onCreate until that object's onDestroy; while it is set, any new launch
     * finishes itself instead of taking over.
     */
    private static                           boolean             isCreated     = false;

    /**
     * Posts message 1 through the UI thread to close the screen; does nothing when no screen is
     * live or it is already finishing.
     */
    public static void finishRunning() {
        if (instance != null && !instance.isFinishing()) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.handler.sendEmptyMessage(1);
                }
            });
        }
    }

    private void connectTcp() {
        // disconnect runs on its own thread and join blocks until it ends, so connect never starts
        // while the old connection is still being torn down.
        Thread connectTcpThread = new Thread() {
            @Override
            public void run() {
                MqConnector.disconnect();
            }
        };

        connectTcpThread.start();

        try {
            connectTcpThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        MqConnector.connect();
    }

    public static ReconnectType getCurrentType() {
        return currentType;
    }

    private void restartPolling() {
        // Cancelling first leaves only one poller ticking; clearing reconnecting lets the next
        // accepted reply start a new wait thread.
        if (timer != null) timer.cancel();
        reconnecting = false;//reset reconnecting status
        connectTcp();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkConnection();
            }
        }, 0, 5 * 1000);
    }

    private void stopReconnect() {
        if (timer != null) timer.cancel();
        if (reconnectThread != null) reconnectThread.interrupt();
        AppStateHelper.isPushEnabled = false;
    }

    public static boolean isTcp() {
        return currentType == ReconnectType.TCP;
    }

    /**
     * Runs on the Timer thread. A first run stops everything and closes the screen. In WEBSOCKET
     * mode the first tick cancels the timer and marks an attempt, and later ticks return early. In
     * TCP mode every tick sends a server request.
     */
    private void checkConnection() {
        if (AppStateHelper.isFirstRun) {
            stopReconnect();
            finish();
            return;
        }
        if (reconnectType == ReconnectType.WEBSOCKET) {
            if (reconnecting) return;
            timer.cancel(); //stop timing
            reconnecting = true;
        } else
            requestServer();
    }

    private void requestServer() {
        // Request body has the form "uid=<userId>&token=<default quote code>".
        String data = new StringBuilder("uid=").append(AppStateHelper.userId)
                .append("&token=")
                .append(AppStateHelper.getDefaultQuoteCode())
                .toString();

        String url = AppStateHelper.isDemoMode()
                ? AppStateHelper.getString(StringRes.demoServerUrl)
                : AppStateHelper.getString(StringRes.serverUrl);
        RequestCommand.send4StringCommon(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response.length() < 100 && response.indexOf(":") >= 0) {
                    AuthenticationUtils.setServerIp(response.substring(0, response.indexOf(":")));
                    AuthenticationUtils.setServerPort(response.substring(response.indexOf(":") + 1));
                    // The address is stored on every accepted reply, but only the first one stops
                    // the timer and starts the wait thread.
                    if (reconnecting) return;
                    timer.cancel(); //stop timing
                    reconnecting = true;
                    reconnectThread = new Thread() {
                        @Override
                        public void run() {
                            // Checks every 5 s until connected, a first run, or an interrupt. An
                            // interrupt during sleep returns without posting; any other loop exit
                            // posts message 1 to close the screen.
                            while (!AppStateHelper.isFirstRun && !isInterrupted()) {
                                if (MqConnector.isConnected()) break;
                                try {
                                    sleep(5 * 1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                            handler.sendEmptyMessage(1);
                        }
                    };
                    reconnectThread.start();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(ResponseError error) {
                // Errors are only logged; the timer keeps ticking, so the next tick sends a new
                // request.
                error.printStackTrace();
            }
        }, url, data);
    }

    /**
     * Used when a TCP launch arrives during a WEBSOCKET session. It sets both the shared mode and
     * the live object's mode to TCP, then restarts polling on the UI thread, where connectTcp
     * disconnects and connects again.
     */
    private static void switchToTcp() {
        if (instance != null && !instance.isFinishing()) {
            currentType = ReconnectType.TCP;
            instance.reconnectType = ReconnectType.TCP;
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.restartPolling();
                }
            });
        }
    }

    public enum ReconnectType {TCP, WEBSOCKET}

    /**
     * Confirming stops the timer and wait thread, closes the screen and logs out; cancelling only
     * dismisses the dialog.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(getResources().getText(StringRes.exitTitle))
                .setMessage(getResources().getText(StringRes.exitMessage))
                .setCancelable(false)
                .setPositiveButton(getResources().getText(StringRes.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                stopReconnect();
                                finish();
                                AuthenticationUtils.logout();
                            }
                        })
                .setNegativeButton(getResources().getText(StringRes.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResIds.reconnectLayout);
        setFinishOnTouchOutside(false);
        intent = getIntent();
        String type = intent.getStringExtra("reconnect_type");
        // valueOf accepts only the exact names "TCP" or "WEBSOCKET" and throws
        // IllegalArgumentException for any other string.
        if (type != null) reconnectType = ReconnectType.valueOf(type);

        if (isCreated) {
            if (currentType == ReconnectType.WEBSOCKET && reconnectType == ReconnectType.TCP) {
                switchToTcp();
            }
            finish();
            return;
        } else {
            isCreated = true;
        }

        instance = this;
        currentType = reconnectType;
        // TCP reconnects immediately; polling itself begins in onStart.
        if (currentType == ReconnectType.TCP) connectTcp();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the live screen resets shared state; a duplicate that finished in onCreate leaves
        // it alone.
        if (instance == this) {
            isCreated = false;
            instance = null;
            currentType = ReconnectType.WEBSOCKET;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        // The back key is consumed and opens the exit dialog instead of closing the screen.
        if (evt.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, evt);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start clears the attempt flag and polls at once and every 5 s; onStop cancels this
        // timer, so polling runs only while the screen is started.
        reconnecting = false;//reset reconnecting status
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkConnection();
            }
        }, 0, 5 * 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopReconnect();
    }

    /**
     * Shown for message 0; its only button hides the dialog, stops reconnecting and finishes with
     * RESULT_CANCELED and the launch intent.
     */
    public void showReconnectFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(getResources().getString(StringRes.reconnectFailedTitle))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(StringRes.reconnectFailedButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Reconnect.this.dialog.hide();
                        stopReconnect();
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }
                });

        dialog = builder.create();
        dialog.show();
    }
}
