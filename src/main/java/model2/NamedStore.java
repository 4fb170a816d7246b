/*
 * Pairs a fixed name with a synchronized attribute map that getAttributes hands out directly.
 * Iterating that map needs a lock on it.
 */
package model2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NamedStore {
  private String name;
  
  private Map attributes=Collections.synchronizedMap(new HashMap());
  
  public NamedStore(String name){
    this.name=name;
  }

  public String getName() {
    return this.name;
  }
  
  public Map getAttributes(){
    return attributes;
  }
  
}
