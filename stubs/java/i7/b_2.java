// Stand-in for the obfuscated Rx-like Consumer (outside code).
package i7;

public interface b_2 {
    void accept(Object value) throws Exception;
}
