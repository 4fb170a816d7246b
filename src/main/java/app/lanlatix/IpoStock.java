package app.lanlatix;

import com.talrotia.library.external.utils.SettingHelper;

/**
 * An IPO open for subscription (eIPO): the stock, its offer price range, dates and times, share
 * counts, currency and handling fee, and whether margin financing is offered.
 */
public class IpoStock {
	private String ipoId;
	private String stockCode;
	private String stockNameEn;
	private String stockNameTw;
	private String stockNameCn;
	private String stockCcy = "";
	private String allowSubscribe;
	private String announceDate;
	private String startTime;
	private String closeTime;
	private String priceFixDate;
	private String estRefundDate;
	private String listingDate;
	private String offerPriceLower;
	private String offerPriceHigher;
	private double denomination;
	private double publicShare;
	private double totalShare;
	private double handlingFee;
	private String handlingFeeCcy;
	private String isMarginUse;
	private String isPostponed;
	private String url;

	public String getIpoId() { return ipoId; }
	public void setIpoId(String ipoId) { this.ipoId = ipoId; }
	public String getStockCode() { return stockCode; }
	public void setStockCode(String stockCode) { this.stockCode = stockCode; }
	public String getStockNameEn() { return stockNameEn; }
	public void setStockNameEn(String v) { stockNameEn = v; }
	public String getStockNameTw() { return stockNameTw; }
	public void setStockNameTw(String v) { stockNameTw = v; }
	public String getStockNameCn() { return stockNameCn; }
	public void setStockNameCn(String v) { stockNameCn = v; }

	/** The name in the user's language (English, simplified or traditional Chinese). */
	public String getStockName() {
		if (SettingHelper.checkLan(SettingHelper.ENG)) return stockNameEn;
		if (SettingHelper.checkLan(SettingHelper.SC)) return stockNameCn;
		return stockNameTw;
	}

	public String getStockCcy() { return stockCcy; }
	public void setStockCcy(String stockCcy) { this.stockCcy = stockCcy; }
	public String getAllowSubscribe() { return allowSubscribe; }
	public void setAllowSubscribe(String v) { allowSubscribe = v; }
	public String getAnnounceDate() { return announceDate; }
	public void setAnnounceDate(String v) { announceDate = v; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String v) { startTime = v; }
	public String getCloseTime() { return closeTime; }
	public void setCloseTime(String v) { closeTime = v; }
	public String getPriceFixDate() { return priceFixDate; }
	public void setPriceFixDate(String v) { priceFixDate = v; }
	public String getEstRefundDate() { return estRefundDate; }
	public void setEstRefundDate(String v) { estRefundDate = v; }
	public String getListingDate() { return listingDate; }
	public void setListingDate(String v) { listingDate = v; }
	public String getOfferPriceLower() { return offerPriceLower; }
	public void setOfferPriceLower(String v) { offerPriceLower = v; }
	public String getOfferPriceHigher() { return offerPriceHigher; }
	public void setOfferPriceHigher(String v) { offerPriceHigher = v; }
	public double getDenomination() { return denomination; }
	public void setDenomination(double v) { denomination = v; }
	public double getPublicShare() { return publicShare; }
	public void setPublicShare(double v) { publicShare = v; }
	public double getTotalShare() { return totalShare; }
	public void setTotalShare(double v) { totalShare = v; }
	public double getHandlingFee() { return handlingFee; }
	public void setHandlingFee(double v) { handlingFee = v; }
	public String getHandlingFeeCcy() { return handlingFeeCcy; }
	public void setHandlingFeeCcy(String v) { handlingFeeCcy = v; }
	public String getIsMarginUse() { return isMarginUse; }
	public void setIsMarginUse(String v) { isMarginUse = v; }
	public String getIsPostponed() { return isPostponed; }
	public void setIsPostponed(String v) { isPostponed = v; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
