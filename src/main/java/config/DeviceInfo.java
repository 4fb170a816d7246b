/*
 * Carries device and API-model strings as public fields, each starting as an empty string, so none
 * reads as null unless a caller stores null. Six device fields have setters, while extra and the
 * model fields are assigned directly.
 */
package config;

public class DeviceInfo {
    public String mxAct = "";
    public String id = "";
    public String version = "";
    public String code = "";
    public String lang = "";
    public String debug = "";
    public String extra = "";
    /** An API model's parts (quote.core.ApiModelRegistry): type, market, domain, path, field ids, url. */
    public String category = "";
    public String market = "";
    public String method = "";
    public String endpoint = "";
    public String fields = "";
    public String url = "";

    public void setVersion(String str) {
        this.version = str;
    }

    public void setMxAct(String str) {
        this.mxAct = str;
    }

    public void setLang(String str) {
        this.lang = str;
    }

    public void setDebug(String str) {
        this.debug = str;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setCode(String str) {
        this.code = str;
    }
}
