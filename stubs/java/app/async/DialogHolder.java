// Stand-in for AndroidAsync's AsyncSocket under its obfuscated name app.async.DialogHolder (outside code): type only, as ResultErrorCallback names it.
package app.async;

public interface DialogHolder {
}
