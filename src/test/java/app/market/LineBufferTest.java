package app.market;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The client's request lines on the quote stream: "-1,type,sequence,parts...", one line each. */
public class LineBufferTest {

    @Test
    public void loginLineCarriesTheToken() {
        LineBuffer line = new LineBuffer(8, 3);
        line.appendPart("1");
        line.appendPart("token42");
        line.appendPart("1");
        assertEquals("-1,8,3,1,token42,1\n", line.toString());
    }

    @Test
    public void missingPartLeavesAnEmptyField() {
        LineBuffer line = new LineBuffer(1, 7);
        line.appendPart("3");
        line.appendPart(null);
        line.appendPart("34|36");
        assertEquals("-1,1,7,3,,34|36\n", line.toString());
    }
}
