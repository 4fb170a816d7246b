package app.chart.fullscreen;

import java.util.List;

import com.talrotia.library.storage.staticdata.DataLoadScreen;

import model.FuturesItem;
import model.IndexItem;

/**
 * The code and name the chart screen shows for an index (from the region lists of index_json) or a
 * future (from the items of future_json), and the code their data is requested with.
 */
final class InstrumentNames {

    private InstrumentNames() {
    }

    /** An index code as shown: without the "HSIS." prefix. */
    static String indexCode(String code) {
        return code == null ? "" : code.replace("HSIS.", "");
    }

    static String indexName(String code) {
        List<FuturesItem> items = DataLoadScreen.getCategoryList();
        if (items != null) {
            for (FuturesItem item : items) {
                if (item.getCode().equals(code)) {
                    return item.getName();
                }
            }
        }
        return DataLoadScreen.getDisplayName(code);
    }

    static String futureCode(String code) {
        IndexItem item = findFuture(code);
        return item == null ? code : item.getDisplayCode();
    }

    static String futureName(String code) {
        IndexItem item = findFuture(code);
        return item == null ? DataLoadScreen.getDisplayName(code) : item.getName();
    }

    /** Futures are requested by their symbol, indexes by their code. */
    static String requestCode(String code, QuoteRequests.RequestState type) {
        return QuoteRequests.RequestState.Future.equals(type) ? QuoteRequests.toFutureCode(code) : code;
    }

    private static IndexItem findFuture(String code) {
        List<IndexItem> items = DataLoadScreen.getFutureItems();
        if (items != null) {
            for (IndexItem item : items) {
                if (item.getCode().equals(code)) {
                    return item;
                }
            }
        }
        return null;
    }
}
