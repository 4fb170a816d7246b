/*
 * Base for objects that carry an integer id, a counter starting at 0 and a list of flagged values.
 */
package app.model2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseCounter {

    int count;
    /**
     * A copy-on-write list, so iterating it while items are added does not throw; setItems
     * replaces it with whatever list is passed.
     */
    List items = new CopyOnWriteArrayList();
    Integer baseId;

    public BaseCounter(Integer baseId) {
        this.baseId = baseId;
        this.count = 0;
    }

    public List getItems() {
        return items;
    }

    /**
     * Pre-decrement returns the new value and has no lower bound, so the count can go below zero.
     */
    public int decrementCount() {
        return --count;
    }

    public int incrementCount() {
        return ++count;
    }

    public void addItem(FlaggedValue item) {
        items.add(item);
    }

    public void setItems(List items) {
        this.items = items;

    }

    public Integer getId() {
        return baseId;
    }

    public void setId(Integer id) {
        this.baseId = id;
    }
}
