// Stand-in for the obfuscated Rx-like Action (outside code).
package i7;

public interface a_2 {
    void run() throws Exception;
}
