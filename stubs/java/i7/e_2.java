// Stand-in for the obfuscated Rx-like Predicate (outside code).
package i7;

public interface e_2 {
    boolean test(Object value) throws Exception;
}
