package app.quote2;

/**
 * A row of a stock's event data. The order ticket reads it as the volatility-control (VCM) state: whether
 * VCM applies and has triggered, when, the reference price and the allowed price band. The quote page
 * reads it as a dividend row: announcement, book close and payment.
 */
public class VcmData {

    private boolean vcmActive;
    private boolean vcmTriggered;
    private String time;
    private String date;
    private Double refPrice;
    private Double limitPriceLow;
    private Double limitPriceHigh;

    private String announcementDate;
    private String announcementDetail;
    private String bookCloseDate;
    private String paymentDate;
    private String paymentDetail;

    public boolean isVcmActive() {
        return vcmActive;
    }

    public void setVcmActive(boolean vcmActive) {
        this.vcmActive = vcmActive;
    }

    public boolean isVcmTriggered() {
        return vcmTriggered;
    }

    public void setVcmTriggered(boolean vcmTriggered) {
        this.vcmTriggered = vcmTriggered;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Double getRefPrice() {
        return refPrice;
    }

    public void setRefPrice(Double refPrice) {
        this.refPrice = refPrice;
    }

    public Double getLimitPriceLow() {
        return limitPriceLow;
    }

    public void setLimitPriceLow(Double limitPriceLow) {
        this.limitPriceLow = limitPriceLow;
    }

    public Double getLimitPriceHigh() {
        return limitPriceHigh;
    }

    public void setLimitPriceHigh(Double limitPriceHigh) {
        this.limitPriceHigh = limitPriceHigh;
    }

    public String getAnnouncementDate() {
        return announcementDate;
    }

    public void setAnnouncementDate(String announcementDate) {
        this.announcementDate = announcementDate;
    }

    public String getAnnouncementDetail() {
        return announcementDetail;
    }

    public void setAnnouncementDetail(String announcementDetail) {
        this.announcementDetail = announcementDetail;
    }

    public String getBookCloseDate() {
        return bookCloseDate;
    }

    public void setBookCloseDate(String bookCloseDate) {
        this.bookCloseDate = bookCloseDate;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getPaymentDetail() {
        return paymentDetail;
    }

    public void setPaymentDetail(String paymentDetail) {
        this.paymentDetail = paymentDetail;
    }

    /** A dividend row is shown when it has an announcement date. */
    public boolean isValid() {
        return announcementDate != null && announcementDate.length() > 0;
    }
}
