// Stand-in for the obfuscated Rx-like Consumer as the quote core's callbacks name it (outside code);
// the same contract as i7.b_2, without the checked exception.
package functional;

public interface b_2 extends i7.b_2 {
    @Override
    void accept(Object value);
}
