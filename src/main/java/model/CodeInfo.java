package model;

/** One entry of a static code list: its code, names and category. */
public class CodeInfo {
    private String code;
    private String name;
    private String nameLong;
    private String category;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /** The second name of the entry (the long or other-language name). */
    public String getNameSC() { return nameLong; }
    public void setNameLong(String nameLong) { this.nameLong = nameLong; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
}
