package entity;

/** One entry of a futures flow list: the group (field name) it was listed under, its label and code. */
public class QuoteItem {
    public String group;
    public String label;
    public String code;
}
