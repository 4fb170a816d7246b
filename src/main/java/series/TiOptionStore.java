package series;

/** Holds the computed data of one indicator series (KDJ, MACD, ...) that its renderer draws. */
public class TiOptionStore {
    private Object value;

    public TiOptionStore(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
