/*
 * Keeps a DailyBar per code in the QuoteStore. Field "38" sets a long volume and field "324" a
 * double turnover. Once both exist, each call stores volume divided by turnover as the average and
 * returns the bar; until then it returns null. Non-numeric text makes valueOf throw.
 */
package app.quote.parser;

import java.util.List;
import java.util.Map;

import app.parse.FieldParser;
import app.quote2.DailyBar;
import app.model.quote.QuoteStore;

public class VolumeParser extends FieldParser {
    private static VolumeParser instance;

    private VolumeParser(){}

    public static VolumeParser getInstance(){
        if(instance==null)
            instance = new VolumeParser();
        return instance;
    }

    @Override
    public Object parseList(List records) {
        return null;
    }

    @Override
    public Object parseValue(String text) {
        Map ohlcQMap = QuoteStore.getInstance(storeKey).getDataMap();
        DailyBar vwap = (DailyBar) ohlcQMap.get(code);
        if (vwap == null) {
            vwap = new DailyBar();
            Map quoteDataMap = QuoteStore.getInstance(storeKey).getDataMap();
            quoteDataMap.put(code, vwap);
        }

        if (fieldId.equals("38")) {
            vwap.setVolume(Long.valueOf(text));
        } else if (fieldId.equals("324")) {
            vwap.setTurnover(Double.valueOf(text));
        }

        Long totalVolume = vwap.getVolume();
        Double turnOver = vwap.getTurnover();
        if (totalVolume != null && turnOver != null)
            vwap.setAverage(totalVolume / turnOver );
        else return null;
        return vwap;
    }
}
