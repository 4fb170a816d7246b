package entity;

/**
 * A broker firm of the broker list (topic 5): its firm code and its English, other-language and
 * simplified Chinese names.
 */
public class BrokerFirm {
    public String firmCode;
    public String engName;
    public String otherName;
    public String scName;
}
