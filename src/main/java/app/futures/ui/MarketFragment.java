package app.futures.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.library.external.RefreshContentFragment;

import model2.NamedStore;

/**
 * The futures menu (60) with feature 7100: the same two tabs, the list driven by pushed quotes.
 */
public class MarketFragment extends InfoFragment {

    @Override
    protected RefreshContentFragment createListTab() {
        return new PushListTab();
    }

    /** The push-based futures list; HSI field 292 sets its mode. */
    public static class PushListTab extends QuoteListBaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.futures_push_list, null);
            fillRows(leftCodes, rightCodes, itemMap, codes);
            initViews();
            return createView(rootView);
        }

        /**
         * Asks for HSI (its field 292 sets the mode) and the rows' codes; the quotes (one container
         * of records, as pushes come) go through _refresh.
         */
        @Override
        public void sendRequest() {
            requestSnapshot(mHandler, "HSI" + (codes.isEmpty() ? "" : "," + TextUtils.join(",", codes)));
        }

        /** The other records that matter are the quotes of the index the list follows. */
        @Override
        public boolean isRelevantQuote(NamedStore namedStore) {
            return namedStore.getName() != null && namedStore.getName().equals(indexCode);
        }
    }
}
