/*
 * Timer task scheduled by onClosed. While the connection still has a socket, it either marks the
 * quote info done, or it schedules a ConnectTask one second later. The second path runs when the
 * user disconnected or the quote info is missing or not done, and only if retries remain and the
 * processor config is present and disabled.
 */
package net.dorrira;

import android.util.Log;

import java.util.TimerTask;

import app.model2.ProcessorConfig;

public final class ReconnectTask extends TimerTask
{
  public final NssConnection connection;
  
  public ReconnectTask(NssConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public final void run()
  {
    Log.i("NssConnection", " timer task: start re-connecting");
    if (this.connection.socket != null)
    {
      if ((!this.connection.userDisconnected) && (this.connection.socket.config.getQuoteInfo() != null) && (this.connection.socket.config.getQuoteInfo().isDone()))
      {
        if (this.connection.socket.config.getQuoteInfo() != null) {
          this.connection.socket.config.getQuoteInfo().markDone();
        }
      }
      else
      {
        Log.i("NssConnection", " timer task: user disconnected, but not kick-off by server actively");
        // This uses <= because onClosed has already incremented retryCount; for example, with
        // maxRetries 3, counts 1 through 3 pass.
        if (this.connection.retryCount <= this.connection.maxRetries)
        {
          ProcessorConfig config = this.connection.config;
          if ((config != null) && (!config.isEnabled()))
          {
            this.connection.userDisconnected = false;
            ConnectTask connectTask = new ConnectTask(this.connection);
            Log.i("NssConnection", "no strategy found delay=1000");
            NssConnection.runLater(connectTask, 1000L);
          }
        }
      }
    }
  }
}
