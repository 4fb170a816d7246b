package app.order;

/**
 * One price alert as the alert list returns it: its id, type, stock, value, status and times,
 * and for a triggered alert the value it triggered at. Some fields are read under a second name
 * (alert id, code, type, volume and turnover for the triggered and alert values).
 */
public class OrderInfo {
    private String aid;
    private String alertType;
    private String stock;
    private String pid;
    private String status;
    private String time;
    private String triggerTime;
    private String triggerValue;
    private String value;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAlertId() {
        return aid;
    }

    public String getAlertType() {
        return alertType;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }

    public String getType() {
        return alertType;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getCode() {
        return stock;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** Epoch milliseconds as text. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    public String getTriggerValue() {
        return triggerValue;
    }

    public void setTriggerValue(String triggerValue) {
        this.triggerValue = triggerValue;
    }

    /** The value the alert triggered at. */
    public String getVolume() {
        return triggerValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The value the alert was set at. */
    public String getTurnover() {
        return value;
    }
}
