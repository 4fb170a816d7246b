/*
 * A mutable holder of two strings, first and second, each null until its setter runs.
 */
package app.quote2;

public class StringPair {
private String second;
 private String first;
  public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
    
    public void setSecond(String s) {
    	second = s;
    }
    
    public void setFirst(String f) {
    	first = f;
    }
}
