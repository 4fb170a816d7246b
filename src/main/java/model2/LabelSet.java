/*
 * Holds a code, title and subtitle that can only be set; no getters are present.
 */
package model2;

public class LabelSet {
  private String code;
  private String title;
  private String subtitle;

  public void setSubtitle(String subtitle) {
    this.subtitle=subtitle;
  }

  public void setCode(String code) {
    this.code=code;
  }

  public void setTitle(String title) {
    this.title=title;
  }
}
