/*
 * Maps OkHttp WebSocket callbacks onto an NssConnection's shared fields: open, webSocket, retry
 * counters and close details. On open, retry state is reset, an opened event is registered and a
 * token line is sent through the SocketConnection. Text frames go to the socket's event dispatcher
 * unless the processor config is enabled, while binary frames and failures are handed to the
 * connection. On close, a closed event is registered when the connection's statusCode is 1000, and
 * a ReconnectTask may follow after two seconds; any other statusCode is reported to the connection
 * as an error.
 */
package net.dorrira;

import android.util.Log;

import app.network.MessageDispatcher;
import app.network.SocketConnection;

import okio.ByteString;

import java.util.Calendar;

import app.model2.ErrorInfo;
import app.model2.ProcessorConfig;

import app.event.ResultEvent;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import app.market.LineBuffer;

import app.quote4.QuoteSubscriptions;

import market.Market;

/**
 * Forwards OkHttp socket callbacks to the connection. Most callbacks store the WebSocket they were
 * given in webSocket, so later sends and closes use the current socket.
 */
public final class NssWebSocketListener extends WebSocketListener
{
  public final NssConnection connection;
  
  public NssWebSocketListener(NssConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public final void onMessage(WebSocket webSocket, ByteString bytes)
  {
    this.connection.webSocket = webSocket;
    this.connection.handleAcquired(bytes);
  }
  
  @Override
  public final void onClosing(WebSocket webSocket, int code, String reason)
  {
    // Only the open flag changes here; the stored socket and the close details are updated later
    // in onClosed.
    this.connection.open = false;
  }
  
  @Override
  public final void onFailure(WebSocket webSocket, Throwable t, Response response)
  {
    this.connection.webSocket = webSocket;
    this.connection.open = false;
    // The open flag is cleared before the error handler runs, and the throwable's own stack trace
    // is passed along with it.
    this.connection.handleError(t, t.getStackTrace());
  }
  
  @Override
  public final void onMessage(WebSocket webSocket, String text)
  {
    this.connection.webSocket = webSocket;
    ProcessorConfig config = this.connection.config;
    // Text is dispatched only when there is no processor config or it is disabled; otherwise the
    // frame is dropped without logging.
    if ((config == null) || (!config.isEnabled())) {
      try
      {
        SocketConnection socket = this.connection.socket;
        if (socket != null)
        {
          Market market = this.connection.market;
          MessageDispatcher dispatcher = socket.config.getEventBus().dispatcher;
          // strip a single trailing line feed before dispatching
          if ((text != null) && (text.length() > 0) && (text.charAt(text.length() - 1) == '\n')) {
            // Example: "abc\n" becomes "abc", while "abc\n\n" keeps one line feed, because only
            // the last character is checked.
            text = text.substring(0, text.length() - 1);
          }
          dispatcher.dispatch(text, market, -1, null, null);
        }
        else
        {
          Log.i("NssConnection", "orphaned nss connection recv data");
        }
      }
      catch (Exception e)
      {
        // Any exception from dispatching is logged and swallowed, so it does not propagate out of
        // the callback.
        Log.i("NssConnection", String.valueOf(e.getMessage()));
      }
    }
  }
  
  @Override
  public final void onOpen(WebSocket webSocket, Response response)
  {
    this.connection.webSocket = webSocket;
    this.connection.open = true;
    Log.i("NssConnection", "nss socket open");
    // A successful open resets the retry counter and both reconnect flags, so the next drop starts
    // with a full retry budget.
    this.connection.retryCount = 0;
    this.connection.userDisconnected = false;
    this.connection.reconnecting = false;
    SocketConnection socket = this.connection.socket;
    // Without a socket or quote info, no token is sent, but the connection stays marked open.
    if ((socket == null) || (socket.config.getQuoteInfo() == null))
    {
      Log.i("NssConnection", "orphaned nss connection open");
      return;
    }
    String token = socket.config.getQuoteInfo().getToken();
    QuoteSubscriptions subscriptions = socket.config.getBuffer();
    QuoteSubscriptions.registerResultEvent(new ResultEvent(ResultEvent.TYPE_OPENED, null, socket.mode.toString(), Calendar.getInstance().getTime()));
    // build the token line with the next sequence number and send it
    // Post-increment: this frame carries the current number and the next send gets one more.
    int sequence = socket.config.getListener().requestCounter++;
    LineBuffer line = new LineBuffer(8, sequence);
    line.appendPart("1");
    line.appendPart(token);
    line.appendPart("1");
    // The token line goes out through the SocketConnection, not directly on the WebSocket passed
    // in.
    socket.sendCommand(line.toString());
  }
  
  @Override
  public final void onClosed(WebSocket webSocket, int code, String reason)
  {
    this.connection.webSocket = webSocket;
    this.connection.open = false;
    this.connection.closeCode = code;
    this.connection.closeReason = reason;
    // statusCode is a separate field from the close code just stored; only a statusCode of 1000
    // takes this closed-event path.
    if (this.connection.statusCode == 1000)
    {
      Log.i("NssConnection", "websocket close !");
      int closeCode = this.connection.closeCode;
      String closeReason = this.connection.closeReason;
      this.connection.open = false;
      SocketConnection socket = this.connection.socket;
      if (socket != null)
      {
        ResultEvent closedEvent = new ResultEvent(ResultEvent.TYPE_CLOSED, null, socket.mode.toString(), new ErrorInfo(closeCode, closeReason));
        // The link is cleared before the closed event is registered.
        socket.link = null;
        QuoteSubscriptions.registerResultEvent(closedEvent);
      }
      else
      {
        this.connection.webSocket.toString();
        if (this.connection.open) {
          this.connection.webSocket.close(1005, "self close");
        }
      }
      // Close code 1000 is not retried. Example: code 1006, retryCount 0 and maxRetries 3, with a
      // disabled config, raises retryCount to 1 and schedules a reconnect.
      if ((closeCode != 1000) && (this.connection.socket != null))
      {
        // Dropping the reference stops later sends from reusing the closed socket.
        this.connection.webSocket = null;
        ProcessorConfig config = this.connection.config;
        // Because && short-circuits, retryCount is incremented only when the config is present and
        // disabled; once the count exceeds maxRetries, no further task is scheduled.
        if ((config != null) && (!config.isEnabled()) && (++this.connection.retryCount <= this.connection.maxRetries)) {
          NssConnection.runLater(new ReconnectTask(this.connection), 2000L);
        }
      }
    }
    else
    {
      this.connection.handleError("error", null);
    }
  }
}
