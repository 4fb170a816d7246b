/*
 * Single-method callback that receives a DataEvent; Request stores one as its listener.
 */
package config;

import app.event.DataEvent;

public interface Listener {
    void onResult(DataEvent dataEvent);
}
