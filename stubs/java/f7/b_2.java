// Stand-in for the obfuscated Rx-like ObservableSource (outside code): a source that observers subscribe to.
package f7;

public interface b_2 {
    /** Subscribes the observer. */
    void a(c_2 observer);
}
