/*
 * Stream content whose getLength returns -1 after reading its source's value. It also keeps a
 * label and a flag given alongside the message and base flag.
 */
package app.stream;

import app.contract.ValueContract;

public final class UnknownSizeException extends StreamContent {
    final ValueContract source;
    final String label;
    final boolean flag;

    public UnknownSizeException(ValueContract source, String label, boolean flag, String message, boolean baseFlag) {
        super(message, baseFlag);
        this.source = source;
        this.label = label;
        this.flag = flag;
    }

    // The length is not known in advance.
    @Override
    public long getLength() {
        source.getValue();
        return -1L;
    }
}
