/*
 * Timer task that ConnectionEventHandler schedules 8 seconds after each maintenance event. It
 * resets the NSS connection only if no newer retry was scheduled since and a link exists. When it
 * acts, it clears the scheduler and chart cache, resets the session, then closes the web socket
 * with code 3500 and marks the link uninitialized.
 */
package app.quote4;

import java.util.TimerTask;

import app.cache.ChartCache;
import net.dorrira.NssConnection;
import okhttp3.WebSocket;

public final class RetryTask extends TimerTask {
  public final ConnectionEventHandler owner;

  public RetryTask(ConnectionEventHandler owner, SessionController context) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    SessionController session = this.owner.session;
    session.errorCount++;
    // only the latest scheduled retry resets the connection
    if (session.connectCount == session.errorCount && session.services.getEventBus().socket.link != null) {
      SessionController current = this.owner.session;
      current.services.getScheduler().clearAll();
      ChartCache cache = current.services.getMonitor();
      cache.counter = 0;
      cache.entriesByCode.clear();
      cache.subscribersById.clear();
      current.reset();
      NssConnection connection = this.owner.session.services.getEventBus().socket.link;
      connection.retryDelay = 3500;
      WebSocket socket = connection.webSocket;
      if (socket != null) {
        socket.close(3500, "retry connection");
        connection.webSocket = null;
      }
      connection.initialized = false;
    }

  }
}
