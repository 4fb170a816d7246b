/*
 * Collects NamedStore entries in insertion order and presents them as a QuoteItem whose count is
 * always the list's size. getItems returns the live list.
 */
package model2;

import quote.QuoteItem;
import java.util.ArrayList;
import java.util.List;

public class ItemContainer implements QuoteItem {
  
  private boolean flagA=false;
  private boolean flagB=false;
  private boolean flagC=false;
  
  private List items=new ArrayList();
  
  public void addItem(NamedStore item) {
    this.items.add(item);
  }

  public List getItems() {
    return this.items;
  }

  public int getCount() {
    return this.items.size();
  }

}
