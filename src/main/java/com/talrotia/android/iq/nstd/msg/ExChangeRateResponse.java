package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * Exchange rates (msgType exRate).
 */
public class ExChangeRateResponse extends ResponseMsg {

    private List<ExRates> exRates;

    public List<ExRates> getExRates() {
        return exRates;
    }
}
