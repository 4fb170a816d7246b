package app.compat;

import app.contract.Function2;
import app.coroutines.Continuation;

public abstract class FlowBridge extends TiOptionStore {
    /**
     * Static forwarders: wrap and unwrap go to HistoryFragment, and empty goes to TiOptionStore.
     */
    public static Continuation wrap(Function2 function2,
            Object value, Continuation continuation) {
        return HistoryFragment.wrap(function2, value, continuation);
    }

    public static Continuation unwrap(Continuation continuation) {
        return HistoryFragment.unwrap(continuation);
    }

    public static Object empty() {
        return TiOptionStore.empty();
    }
}
