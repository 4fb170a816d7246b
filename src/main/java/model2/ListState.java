/*
 * A QuoteItem whose count is stored separately from its items. getCount can therefore differ from
 * getItems().size() unless callers keep the two in step.
 */
package model2;

import quote.QuoteItem;
import java.util.List;
import java.util.Vector;

public class ListState implements QuoteItem {

  List items = new Vector();

  private int index;

  private int count;
  
  

  public List getItems() {
    return this.items;
  }

  public int getCount() {
    return this.count;
  }
  
  public void setItems(List items) {
    this.items = items;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setCount(int count) {
    this.count = count;
  }

}
