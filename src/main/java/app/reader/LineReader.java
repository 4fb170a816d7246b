/*
 * Reads lines of text from a BufferedReader, either through its readLine or, in raw mode,
 * character by character up to a newline.
 */
package app.reader;

import java.io.BufferedReader;
import java.io.IOException;

public class LineReader {
    private final boolean rawMode;
    private final BufferedReader reader;

    public LineReader(BufferedReader reader, boolean rawMode) {
        this.reader = reader;
        this.rawMode = rawMode;
    }

    /**
     * Splits only on '\n', so a preceding '\r' stays at the end of the returned line, unlike
     * BufferedReader.readLine.
     */
    private String readRawLine() throws IOException {
        StringBuilder builder = new StringBuilder(1024);
        int ch;
        while ((ch = reader.read()) > -1) {
            if (ch == '\n') {
                break;
            }
            builder.append((char) ch);
        }
        // Null only at end of stream with nothing read; an empty line gives "".
        return (ch == -1 && builder.length() == 0) ? null : builder.toString();
    }

    public String readLine() throws IOException {
        if (rawMode) {
            return readRawLine();
        }
        return reader.readLine();
    }
}
