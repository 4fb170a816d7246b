/*
 * Timer task that, when run, asks its connection to connect, passing null.
 */
package net.dorrira;

import java.util.TimerTask;

public final class ConnectTask extends TimerTask
{
  public final NssConnection connection;
  
  public ConnectTask(NssConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public final void run()
  {
    this.connection.connect(null);
  }
}
