/*
 * Listener that copies field "458" from each code's quote map in a QUOTE_DATA_RECEIVED event into
 * the shared data bundle under the code plus "_US", then signals the optional callback.
 */
package quote.core;

import app.event.DataEvent;
import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.android.util.SnapshotLoader;
import config.Listener;

import java.util.Map;
import java.util.Set;

public class SnapshotDataHandler implements Listener {

    /**
     * Null when the no-argument constructor is used, and onResult then only stores data.
     */
    SnapshotLoader.Callback callback;

    public SnapshotDataHandler() {
    }

    public SnapshotDataHandler(SnapshotLoader.Callback callback) {
        this.callback = callback;
    }


    @Override
    public void onResult(DataEvent event) {
        if (event != null && event.getData() != null) {
            if (event.getCode() == DataEvent.QUOTE_DATA_RECEIVED) {
                if (event.getData() instanceof Map) {
                    Map<String, Map<String, String>> dataBundle = (Map<String, Map<String, String>>) event.getData();
                    Set<String> codes = dataBundle.keySet();
                    for (String code : codes) {
                        Map<String, String> quote = dataBundle.get(code);
                        // Codes without that field are skipped; a code "ABC" would be stored as
                        // "ABC_US".
                        if (quote.containsKey("458")) {
                            AppInitializer.getDataBundle().processData(code + "_US", quote.get("458"), true);
                        }
                    }
                    // Called once per event after all codes, even when none carried the field.
                    if (callback != null)
                        callback.onLoaded();
                }
            }
        }
    }
}
