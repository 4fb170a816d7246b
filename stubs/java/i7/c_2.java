// Stand-in for the obfuscated Rx-like Function (outside code).
package i7;

public interface c_2 {
    Object apply(Object value) throws Exception;
}
