// Stand-in for AndroidAsync's AsyncSocket (outside code; the first commit named it DialogHolder): type only, as ResultErrorCallback names it.
package app.async;

public interface AsyncSocket {
}
