/*
 * Builds a comma-separated line as string pieces seeded with "-1", lineNumber and flag; toString
 * joins them with no separator and adds a newline.
 */
package app.market;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.quote3.StringUtil2;

public final class LineBuffer {
    public List parts;

    public LineBuffer(int lineNumber, int flag) {
        this.parts = Arrays.asList("-1", ",", String.valueOf(lineNumber), ",", String.valueOf(flag));
    }

    public void appendPart(String part) {
        // A fresh ArrayList is needed because the seed list from Arrays.asList is fixed-size.
        List nextParts = new ArrayList(this.parts);
        if (part != null) {
            if (this.parts.size() > 0) {
                nextParts.add(",");
            }
            nextParts.add(part);
        } else {
            nextParts.add(",");
        }
        this.parts = new ArrayList(nextParts);
    }

    @Override
    public String toString() {
        return StringUtil2.join(this.parts, "") + '\n';
    }
}
