package app.parser;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;

/**
 * Parses a "memo" quote field: free text, kept as sent. An empty value gives no result.
 */
public class MemoParser extends DataProvider {
    @Override
    public ResultHolder fetchSummary(String code, RequestParams params) {
        String value = params.getPayload().toString();
        if (value.trim().isEmpty()) {
            return null;
        }
        return new ResultHolder(value);
    }
}
