package app.parser;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses a "tickchart" quote field: records split by '#', each record's fields split by '|'. The
 * result is the list of records, each a list of its fields; an empty value gives no result.
 */
public class TickChartParser extends DataProvider {
    @Override
    public ResultHolder fetchSummary(String code, RequestParams params) {
        String value = params.getPayload().toString();
        if (value.trim().isEmpty()) {
            return null;
        }
        List<List<String>> records = new ArrayList<>();
        for (String record : value.split("#")) {
            records.add(Arrays.asList(record.split("\\|", -1)));
        }
        return new ResultHolder(records);
    }
}
