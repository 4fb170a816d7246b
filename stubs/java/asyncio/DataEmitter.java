// Stand-in for AndroidAsync's DataEmitter (the app carries AndroidAsync under other names); called members only.
package asyncio;

import app.callback2.ResponseCallback;

/**
 * A source of binary data, handed with each buffer to its data callback.
 */
public interface DataEmitter {

    void setDataCallback(ResponseCallback callback);
}
