/*
 * Holds one IPO row's display values as strings, read through getters by IpoItemAdapter. Every
 * field is public and also has a getter and setter, so both kinds of access reach the same values.
 */
package app.ipo;

/**
 * IpoItem is for setting up Ipo info.
 */
public class IpoItem {
    /**
     * Starts as an empty string rather than null, as do all fields except accChg.
     */
    public String code = "";
    public String openListDate = "";
    public String listDate = "";
    public String name = "";
    public String nominal = "";
    public String changePct = "";
    public String listPrice ="";

    public String getAccChg() {
        return accChg;
    }

    /**
     * Has no initializer, so it stays null until setAccChg is called.
     */
    public String accChg;

    public String getCode() {
        return code;
    }

    public String getOpenListDate() {
        return openListDate;
    }

    public String getListDate() {
        return listDate;
    }

    public String getName() {
        return name;
    }

    public String getNominal() {
        return nominal;
    }

    public String getChangePct() {
        return changePct;
    }

    public String getListPrice() {
        return listPrice;
    }

    public void setCode(String code) {
        this.code = code;    }

    public void setOpenListDate(String openListDate) {
        this.openListDate = openListDate;
    }

    public void setListDate(String listDate) {
        this.listDate = listDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setChangePct(String changePct) {
        this.changePct = changePct;
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }

    public void setAccChg(String accChg) {
        this.accChg = accChg;    }
}
