package app.parser;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;

/**
 * Parses a "double" quote field: a decimal number. An empty value gives no result.
 */
public class DoubleParser extends DataProvider {
    @Override
    public ResultHolder fetchSummary(String code, RequestParams params) {
        String value = params.getPayload().toString();
        if (value.trim().isEmpty()) {
            return null;
        }
        return new ResultHolder(Double.valueOf(value.trim()));
    }
}
