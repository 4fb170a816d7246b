/*
 * Ends a user session when run. It optionally closes the context's owner, then shuts the event bus
 * socket's WebSocket with status 1000, the WebSocket normal-closure code, and marks the connection
 * as disconnected.
 */
package app.quote4;

import app.model2.ProcessorConfig;

import okhttp3.WebSocket;

import net.dorrira.NssConnection;

public final class CloseSessionTask implements Runnable {
   public final SessionController context;
   public final boolean closeSocket;

   public CloseSessionTask(SessionController context, boolean closeSocket) {
      this.context = context;
      this.closeSocket = closeSocket;
   }

   @Override
   public final void run() {
      // The owner is closed only when closeSocket was requested.
      if (this.closeSocket && this.context.getOwner() != null) {
         this.context.getOwner().close();
      }

      ProcessorConfig config = this.context.services;
      if (config != null && this.context.services.getEventBus() != null && config.getEventBus().socket != null && this.context.services.getEventBus().socket.link != null && this.context.services.getEventBus().socket.link != null) {
         NssConnection connection = this.context.services.getEventBus().socket.link;
         connection.closeCode = 1000;
         WebSocket key = connection.webSocket;
         if (key != null) {
            key.close(1000, "close user session");
            // Clearing the reference means a second run finds no socket and skips the close call,
            // while connected is still set to false.
            connection.webSocket = null;
         }

         connection.connected = false;
      }

   }
}
