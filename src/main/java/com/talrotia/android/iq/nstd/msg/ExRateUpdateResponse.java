package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * Changed exchange rates (msgType exRateUpdate); remove is "Y" when the listed rates are withdrawn, "N" when they are added or changed.
 */
public class ExRateUpdateResponse extends ResponseMsg {

    private List<ExRates> exRates;
    private String remove;

    public List<ExRates> getExRates() {
        return exRates;
    }

    public String getRemove() {
        return remove;
    }
}
