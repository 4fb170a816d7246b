/*
 * Pairs a boolean flag with a chart decoration, both fixed at construction; BaseCounter.addItem
 * takes these as list items.
 */
package app.model2;

import app.chart2.ItemDividerDecoration;

public class FlaggedValue {

    boolean flag;
    ItemDividerDecoration value;

    public FlaggedValue(boolean flag, ItemDividerDecoration value) {
        this.flag = flag;
        this.value = value;
    }

    public ItemDividerDecoration getValue() {
        return value;
    }

    public boolean isFlag() {
        return flag;
    }

}
