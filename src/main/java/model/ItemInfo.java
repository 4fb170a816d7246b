package model;

/**
 * What the reference lists say about one instrument: its kind (0 underlying or stock, 1 call
 * warrant, 3 bull, 4 put, 5 bear, 6 other derivative), its names and an extra tag.
 */
public class ItemInfo {

    private int type;
    private String nameTc;
    private String nameSc;
    private String nameEn;
    private String extra;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNameTc() {
        return nameTc;
    }

    public void setNameTc(String nameTc) {
        this.nameTc = nameTc;
    }

    public String getNameSc() {
        return nameSc;
    }

    public void setNameSc(String nameSc) {
        this.nameSc = nameSc;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
