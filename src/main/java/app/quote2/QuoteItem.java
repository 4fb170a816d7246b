package app.quote2;

/** One row of a four-column list: a text per column, the second and fourth also as numbers' text. */
public class QuoteItem {
    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;
    private String secondValue;
    private String fourthValue;

    public String getFirstText() { return firstText; }
    public void setFirstText(String v) { firstText = v; }
    public String getSecondText() { return secondText; }
    public void setSecondText(String v) { secondText = v; }
    public String getThirdText() { return thirdText; }
    public void setThirdText(String v) { thirdText = v; }
    public String getFourthText() { return fourthText; }
    public void setFourthText(String v) { fourthText = v; }
    public String getSecondValue() { return secondValue; }
    public void setSecondValue(String v) { secondValue = v; }
    public String getFourthValue() { return fourthValue; }
    public void setFourthValue(String v) { fourthValue = v; }
}
