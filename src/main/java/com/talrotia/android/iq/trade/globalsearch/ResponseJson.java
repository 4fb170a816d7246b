package com.talrotia.android.iq.trade.globalsearch;

import java.util.List;

/**
 * The global stock search answer: the securities found.
 */
public class ResponseJson {
    public List<Securities> securities;
}
