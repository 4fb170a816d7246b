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
 * given in keyCheck, so later sends and closes use the current socket.
 */
public final class NssWebSocketListener extends WebSocketListener
{
  public final NssConnection connection;
  
  public NssWebSocketListener(NssConnection paramNssConnection)
  {
    this.connection = paramNssConnection;
  }
  
  @Override
  public final void onMessage(WebSocket keyCheck, ByteString paramByteString)
  {
    this.connection.keyCheck = keyCheck;
    this.connection.handleAcquired(paramByteString);
  }
  
  @Override
  public final void onClosing(WebSocket keyCheck, int paramInt, String paramString)
  {
    // Only marks the connection as not open. Close details and any reconnect are handled in
    // onClosed.
    this.connection.open = false;
  }
  
  @Override
  public final void onFailure(WebSocket keyCheck, Throwable paramThrowable, Response paramResponse)
  {
    this.connection.keyCheck = keyCheck;
    this.connection.open = false;
    this.connection.handleError(paramThrowable, paramThrowable.getStackTrace());
  }
  
  @Override
  public final void onMessage(WebSocket keyCheck, String paramString)
  {
    this.connection.keyCheck = keyCheck;
    ProcessorConfig localConfig = this.connection.config;
    // Text frames are dispatched only when there is no config or it is disabled. Otherwise they
    // are dropped.
    if ((localConfig == null) || (!localConfig.isEnabled())) {
      try
      {
        SocketConnection localSocket = this.connection.socket;
        if (localSocket != null)
        {
          Market localMarket = this.connection.market;
          MessageDispatcher localDispatcher = localSocket.config.getEventBus().dispatcher;
          // strip a single trailing line feed before dispatching
          if ((paramString != null) && (paramString.length() > 0) && (paramString.charAt(paramString.length() - 1) == '\n')) {
            // One trailing line feed is removed, so "abc\n\n" becomes "abc\n".
            paramString = paramString.substring(0, paramString.length() - 1);
          }
          localDispatcher.dispatch(paramString, localMarket, -1, null, null);
        }
        else
        {
          Log.i("NssConnection", "orphaned nss connection recv data");
        }
      }
      catch (Exception localException)
      {
        // Exceptions are logged and not rethrown, so they never propagate out of this callback.
        Log.i("NssConnection", String.valueOf(localException.getMessage()));
      }
    }
  }
  
  @Override
  public final void onOpen(WebSocket keyCheck, Response paramHttpResponse)
  {
    this.connection.keyCheck = keyCheck;
    this.connection.open = true;
    Log.i("NssConnection", "nss socket open");
    // A successful open resets the retry counter and flags, so a later drop gets the full retry
    // budget.
    this.connection.retryCount = 0;
    this.connection.userDisconnected = false;
    this.connection.reconnecting = false;
    SocketConnection localSocket = this.connection.socket;
    if ((localSocket == null) || (localSocket.config.getQuoteInfo() == null))
    {
      Log.i("NssConnection", "orphaned nss connection open");
      return;
    }
    String str = localSocket.config.getQuoteInfo().getToken();
    QuoteSubscriptions localSubscriptions = localSocket.config.getBuffer();
    QuoteSubscriptions.registerResultEvent(new ResultEvent(ResultEvent.TYPE_OPENED, null, localSocket.mode.toString(), Calendar.getInstance().getTime()));
    // build the token line with the next sequence number and send it
    // Post-increment: this frame carries the current number and the next send gets one more.
    int i = localSocket.config.getListener().requestCounter++;
    LineBuffer localLineBuffer = new LineBuffer(8, i);
    localLineBuffer.appendPart("1");
    localLineBuffer.appendPart(str);
    localLineBuffer.appendPart("1");
    localSocket.sendCommand(localLineBuffer.toString());
  }
  
  @Override
  public final void onClosed(WebSocket keyCheck, int paramInt, String paramString)
  {
    this.connection.keyCheck = keyCheck;
    this.connection.open = false;
    this.connection.closeCode = paramInt;
    this.connection.closeReason = paramString;
    // Close handling runs only when statusCode is 1000. Any other value is reported through
    // handleError.
    if (this.connection.statusCode == 1000)
    {
      Log.i("NssConnection", "websocket close !");
      int i = this.connection.closeCode;
      String str = this.connection.closeReason;
      this.connection.open = false;
      SocketConnection localSocket = this.connection.socket;
      if (localSocket != null)
      {
        ResultEvent localResultEvent = new ResultEvent(ResultEvent.TYPE_CLOSED, null, localSocket.mode.toString(), new ErrorInfo(i, str));
        // The link is cleared before subscribers receive the closed event.
        localSocket.link = null;
        QuoteSubscriptions.registerResultEvent(localResultEvent);
      }
      else
      {
        this.connection.keyCheck.toString();
        if (this.connection.open) {
          this.connection.keyCheck.close(1005, "self close");
        }
      }
      // Close code 1000 is a normal closure, so it does not reconnect. Other codes schedule a
      // reconnect after 2000 ms, while the incremented retryCount stays within maxRetries.
      if ((i != 1000) && (this.connection.socket != null))
      {
        this.connection.keyCheck = null;
        ProcessorConfig localConfig = this.connection.config;
        if ((localConfig != null) && (!localConfig.isEnabled()) && (++this.connection.retryCount <= this.connection.maxRetries)) {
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
