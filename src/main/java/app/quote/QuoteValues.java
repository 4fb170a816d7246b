/*
 * Plain holder for a list and two prices, which start as NaN.
 */
package app.quote;

import java.util.ArrayList;
import java.util.List;

public class QuoteValues {
    List items = new ArrayList<>();
    Double lastPrice = Double.NaN;
    Double prevPrice = Double.NaN;
}
