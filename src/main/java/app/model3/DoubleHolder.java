package app.model3;

/** Holder of a single Double value. */
public class DoubleHolder {

    /**
     * The value is boxed, so null is accepted and stored as is.
     */
    public void setValue(Double value) {
        this.value = value;
    }

    Double value;
}
