package app.futures.ui;

import java.util.HashMap;

import model2.NamedStore;

/**
 * Takes pushed quote records off the UI thread (handleQuoteStruct marks the work to do as keys of
 * uiFunction), then does that work on the UI thread (handleUI).
 */
public interface QuoteEventListener {
    void handleQuoteStruct(NamedStore data, HashMap uiFunction);

    void handleUI(HashMap uiFunction);
}
