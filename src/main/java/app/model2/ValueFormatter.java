/*
 * Base for value formatters: subclasses must supply formatValue, while beforeFormat and
 * afterFormat are empty hooks that a subclass may override.
 */
package app.model2;

import java.util.List;

import app.callback.ResultCallback;
import app.chart2.ItemDividerDecoration;
import app.quote2.IpoStock;
import market.Market;

public abstract class ValueFormatter extends ResultCallback {

    public abstract Object formatValue(IpoStock holder);

    public void beforeFormat(IpoStock holder, Object data, Market market, int type) {
    }

    public void afterFormat(IpoStock holder, Object data, Market market, ItemDividerDecoration chartInfo, List rawHolder) {
    }

}
