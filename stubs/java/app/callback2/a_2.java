// Stand-in for the obfuscated AndroidAsync CompletedCallback (outside code): a(Exception) is told when
// the work ends, with null on a clean end.
package app.callback2;

public interface a_2 {
    void a(Exception ex);
}
