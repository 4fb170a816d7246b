package com.talrotia.library.external.struct;

import com.talrotia.library.android.util.AppStateHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One quote row of a list or watchlist: the instrument code and its display values, kept by quote
 * field id (1 code, 2/3/4 names, 34 nominal, 40 change, 36 change %, 37 volume, 38 turnover, 41/42
 * high/low, 43 P/E, 49 previous close, 55 yield, ...). Setters take values already formatted for
 * display. SortManager reads the getters by name (getNominal, getChgPercent, ...).
 */
public class PorDataStruct {
    private final Map<String, String> fields = new HashMap<>();
    private String code;
    private String displayCode;
    private String relatedCode;
    private String leadCode;
    private String industryName;
    /** Empty until the industry's change arrives: the ranking rows show (and read the sign of) it from the sort page on. */
    private String industryChgPercent = "";
    private String rankChange;
    private String date;
    private int groupIndex;
    private int sectionType;
    private int updateFlag;
    private boolean updated;

    public PorDataStruct() {
    }

    public PorDataStruct(String code) {
        this.code = code;
    }

    private String get(String fieldId) {
        return fields.get(fieldId);
    }

    private void put(String fieldId, String value) {
        fields.put(fieldId, value);
        updated = true;
    }

    // ---- code and names ----

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    /** The code shown on screen (an index's display code); the code itself when none is set. */
    public String getDisplayCode() { return displayCode != null ? displayCode : code; }
    public void setDisplayCode(String displayCode) { this.displayCode = displayCode; }

    /** The name in the user's language: the one set directly, else picked from fields 2, 3, 4; "" before any arrives. */
    public String getName() {
        String name = get("name");
        if (name != null) {
            return name;
        }
        if (get("2") == null && get("3") == null && get("4") == null) {
            return "";
        }
        return AppStateHelper.pickLocalizedText(get("2"), get("3"), get("4"));
    }
    public void setName(String name) { put("name", name); }

    public void setField2(String v) { put("2", v); }
    public void setField3(String v) { put("3", v); }
    public void setField4(String v) { put("4", v); }

    // ---- prices ----

    /** Field 34, the nominal (last) price. */
    public String getNominal() { return get("34"); }
    public void setField34(String v) { put("34", v); }

    /** Field 49, the previous close: the nominal to show when there is no trade yet. */
    public String getPrevClose() { return get("49"); }
    public void setField49(String v) { put("49", v); }

    /** Field 40, the change. */
    public String getChg() { return get("40"); }
    public void setField40(String v) { put("40", v); }

    /** Field 36, the change in percent. */
    public String getChgPercent() { return get("36"); }
    public void setField36(String v) { put("36", v); }

    /** Fields 41 and 42, the day's high and low. */
    public void setField41(String v) { put("41", v); }
    public void setField42(String v) { put("42", v); }
    public String getDayHigh() { return get("41"); }
    public String getDayLow() { return get("42"); }

    /** Fields 9/10 (one-month high/low) and 11/12 (52-week high/low). */
    public void setField9(String v) { put("9", v); }
    public void setField10(String v) { put("10", v); }
    public void setField11(String v) { put("11", v); }
    public void setField12(String v) { put("12", v); }

    // ---- volume, turnover, ratios ----

    /** Field 37, the volume. */
    public String getVolume() { return get("37"); }
    public void setField37(String v) { put("37", v); }

    /** Field 38, the turnover. */
    public String getTurnover() { return get("38"); }
    public void setTurnover(String v) { put("38", v); }

    /** Field 43, the P/E ratio. */
    public String getPeRatio() { return get("43"); }
    public void setPeRatio(String v) { put("43", v); }

    /** Field 55, the dividend yield. */
    public String getYield() { return get("55"); }
    public void setYield(String v) { put("55", v); }

    /** Field 18, the market capitalisation. */
    public void setMarketCap(String v) { put("18", v); }

    // ---- status and tags ----

    /** Field 315, the stock status (shown by applyCountText). */
    public String getStockStatus() { return get("315"); }
    public void setStockStatus(String v) { put("315", v); }

    /** Field 327 (shown by applyPromoText). */
    public String getPromoInfo() { return get("327"); }
    public void setPromoInfo(String v) { put("327", v); }

    /** Field 319 (shown by applyTagText). */
    public String getTagInfo() { return get("319"); }
    public void setTagInfo(String v) { put("319", v); }

    /** Field 438 (shown by applyRankTag). */
    public String getRankInfo() { return get("438"); }
    public void setRankInfo(String v) { put("438", v); }

    /** Field 437, the prefix shown before the name; "" when there is none (the adapters join it to the name). */
    public String getNamePrefix() { return get("437") != null ? get("437") : ""; }
    public void setNamePrefix(String v) { put("437", v); }

    /** Fields 223 and 286, the pair MarketDataUtils.resolveIpoSymbol turns into a status symbol. */
    public String getStatusFlag() { return get("223"); }
    public void setField223(String v) { put("223", v); }
    public String getStatusDate() { return get("286"); }
    public void setField286(String v) { put("286", v); }

    /** Field 422, the direction of the volatility-control trigger ("1" up, "2" down). */
    public String getUpDown() { return get("422"); }
    public void setUpDown(String v) { put("422", v); }

    // ---- US sessions ----

    /** Pre-market (auction) price and change percent, fields 477 and 479. */
    public String getAuctionPrice() { return get("477"); }
    public String getAuctionChangePercent() { return get("479"); }
    /** Post-market (regular-close) price and change percent, fields 494 and 496. */
    public String getRegularPrice() { return get("494"); }
    public String getRegularChangePercent() { return get("496"); }

    public void setExchangeDependentField(String v) { put("470", v); }
    public void setField467(String v) { put("467", v); }
    public void setField468(String v) { put("468", v); }
    public void setField474(String v) { put("474", v); }
    public void setField475(String v) { put("475", v); }
    public void setField477(String v) { put("477", v); }
    public void setField478(String v) { put("478", v); }
    public void setField479(String v) { put("479", v); }
    public void setField485(String v) { put("485", v); }
    public void setField491(String v) { put("491", v); }
    public void setField492(String v) { put("492", v); }
    public void setField494(String v) { put("494", v); }
    public void setField495(String v) { put("495", v); }
    public void setField496(String v) { put("496", v); }
    public void setField502(String v) { put("502", v); }

    // ---- holdings ----

    public String getQuantity() { return get("quantity"); }
    public String getAvgCost() { return get("avgCost"); }
    public String getProfitLoss() { return get("profitLoss"); }
    public String getProfitLossRatio() { return get("profitLossRatio"); }

    // ---- related rows (ranking pairs, industries) ----

    public String getRelatedCode() { return relatedCode; }
    public void setRelatedCode(String relatedCode) { this.relatedCode = relatedCode; }
    public String getLeadCode() { return leadCode; }
    public void setLeadCode(String leadCode) { this.leadCode = leadCode; }

    public String getIndustryName() { return industryName; }
    public void setIndustryName(String industryName) { this.industryName = industryName; }
    public String getIndustryChgPercent() { return industryChgPercent; }
    public void setIndustryChgPercent(String industryChgPercent) { this.industryChgPercent = industryChgPercent; }

    public String getRankChange() { return rankChange; }
    public void setRankChange(String rankChange) { this.rankChange = rankChange; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    // ---- list state ----

    public int getGroupIndex() { return groupIndex; }
    public void setGroupIndex(int groupIndex) { this.groupIndex = groupIndex; }
    public int getSectionType() { return sectionType; }
    public void setSectionType(int sectionType) { this.sectionType = sectionType; }
    public int getUpdateFlag() { return updateFlag; }
    public void setUpdateFlag(int updateFlag) { this.updateFlag = updateFlag; }

    /** True after a value changed, until the row has flashed (setUpdated(false)). */
    public boolean isUpdated() { return updated; }
    public void setUpdated(boolean updated) { this.updated = updated; }
}
