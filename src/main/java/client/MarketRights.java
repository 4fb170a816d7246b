package client;

import com.talrotia.library.android.util.AccountState;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import market.Market;

/**
 * The markets whose quotes the user's account may stream, read from the account's rights
 * (AccountState) whenever asked: Hong Kong, Shanghai, Shenzhen, and the US sessions.
 */
public final class MarketRights {
    public static final AbstractSet<Market> granted = new AbstractSet<Market>() {
        @Override
        public boolean contains(Object market) {
            if (!(market instanceof Market)) {
                return false;
            }
            switch ((Market) market) {
                case HK:
                    return AccountState.isHkEnabled();
                case SH:
                    return AccountState.isShEnabled();
                case SZ:
                    return AccountState.isSzEnabled();
                default:
                    return AccountState.isUsEnabled();
            }
        }

        @Override
        public Iterator<Market> iterator() {
            List<Market> markets = new ArrayList<>();
            for (Market market : Market.values()) {
                if (contains(market)) {
                    markets.add(market);
                }
            }
            return markets.iterator();
        }

        @Override
        public int size() {
            int count = 0;
            for (Market market : Market.values()) {
                if (contains(market)) {
                    count++;
                }
            }
            return count;
        }
    };

    private MarketRights() {
    }
}
