/*
 * Builds the parameter set for each chart indicator and fills it from SharedPreferences for one
 * security code. newIndicators creates every parameter object with its class defaults, sets types
 * 0, 1 and 2 on the three moving-average objects, and sets type 1 on the first stochastic.
 * loadIndicators then calls loadSettings, which overrides each field from a key built from
 * chartPrefix(code) plus a field name. Any field whose key is absent keeps its default. Only
 * reading happens here.
 */
package indicator.settings;

import android.content.SharedPreferences;

import indicator.params.BollingerParams;
import indicator.params.DmiParams;
import indicator.params.MacdParams;
import indicator.params.MovingAverageParams;
import indicator.params.ObvParams;
import indicator.params.RocParams;
import indicator.params.RsiParams;
import indicator.params.SarParams;
import indicator.params.StochasticParams;
import indicator.params.VolumeParams;
import indicator.params.WilliamsParams;

public abstract class IndicatorPrefs {
    /**
     * Holds one parameter object per indicator. The protected constructor limits creation to this
     * package and subclasses, and every field stays null until newIndicators fills it.
     */
    public static class Indicators {
        public MovingAverageParams movingAverage;
        public MovingAverageParams expMovingAverage;
        public MovingAverageParams weightedMovingAverage;
        public BollingerParams bollinger;
        public SarParams sar;
        public DmiParams dmi;
        public MacdParams macd;
        public ObvParams obv;
        public RocParams roc;
        public RsiParams rsi;
        public StochasticParams stochastic;
        public StochasticParams stochasticSlow;
        public VolumeParams volume;
        public WilliamsParams williams;

        protected Indicators() {}
    }

    public static String chartPrefix(String code) {
        // Prefix for every key of one code. For example, code "SZ.000001" gives "Chart SZ.000001
        // Ti-", and the first moving-average period key becomes "Chart SZ.000001 Ti-MA_ma1".
        return "Chart " + code + " Ti-";
    }

    public static Indicators newIndicators() {
        Indicators i = new Indicators();
        i.movingAverage = new MovingAverageParams();
        // The three moving-average objects share one class and differ here only by type 0, 1 and
        // 2. A stored MA_Type, EMA_Type or WMA_Type value replaces the type at load time.
        i.movingAverage.set_type(0);
        i.expMovingAverage = new MovingAverageParams();
        i.expMovingAverage.set_type(1);
        i.weightedMovingAverage = new MovingAverageParams();
        i.weightedMovingAverage.set_type(2);
        i.bollinger = new BollingerParams();
        i.sar = new SarParams();
        i.dmi = new DmiParams();
        i.macd = new MacdParams();
        i.obv = new ObvParams();
        i.roc = new RocParams();
        i.rsi = new RsiParams();
        i.stochastic = new StochasticParams();
        // Only the first stochastic gets type 1; the slow one keeps its class default.
        i.stochastic.setType(1);
        i.stochasticSlow = new StochasticParams();
        i.volume = new VolumeParams();
        i.williams = new WilliamsParams();
        return i;
    }

    public static Indicators loadIndicators(String code, SharedPreferences prefs) {
        // Defaults are built first, so every read below has a fallback. A code with no stored keys
        // gets pure defaults.
        Indicators i = newIndicators();
        loadSettings(chartPrefix(code), i, prefs);
        return i;
    }

    private static void loadSettings(String prefix, Indicators i, SharedPreferences prefs) {
        // Each read passes the field's current value as the default, so a missing key leaves that
        // field unchanged. A key stored under another value type makes the SharedPreferences
        // getter throw ClassCastException.
        i.movingAverage.set_type(prefs.getInt(prefix + "MA_Type", i.movingAverage.get_type()));
        i.movingAverage.setMa1(prefs.getInt(prefix + "MA_ma1", i.movingAverage.getMa1()));
        i.movingAverage.setMa2(prefs.getInt(prefix + "MA_ma2", i.movingAverage.getMa2()));
        i.movingAverage.setMa3(prefs.getInt(prefix + "MA_ma3", i.movingAverage.getMa3()));
        i.movingAverage.setMa4(prefs.getInt(prefix + "MA_ma4", i.movingAverage.getMa4()));
        i.movingAverage.setMa1Enabled(prefs.getBoolean(prefix + "MA_en_ma1", i.movingAverage.isMa1Enabled()));
        i.movingAverage.setMa2Enabled(prefs.getBoolean(prefix + "MA_en_ma2", i.movingAverage.isMa2Enabled()));
        i.movingAverage.setMa3Enabled(prefs.getBoolean(prefix + "MA_en_ma3", i.movingAverage.isMa3Enabled()));
        i.movingAverage.setMa4Enabled(prefs.getBoolean(prefix + "MA_en_ma4", i.movingAverage.isMa4Enabled()));

        // The exponential variant reads the same field names as the one above, but under EMA_
        // keys, so each variant's settings are stored separately.
        i.expMovingAverage.set_type(prefs.getInt(prefix + "EMA_Type", i.expMovingAverage.get_type()));
        i.expMovingAverage.setMa1(prefs.getInt(prefix + "EMA_ma1", i.expMovingAverage.getMa1()));
        i.expMovingAverage.setMa2(prefs.getInt(prefix + "EMA_ma2", i.expMovingAverage.getMa2()));
        i.expMovingAverage.setMa3(prefs.getInt(prefix + "EMA_ma3", i.expMovingAverage.getMa3()));
        i.expMovingAverage.setMa4(prefs.getInt(prefix + "EMA_ma4", i.expMovingAverage.getMa4()));
        i.expMovingAverage.setMa1Enabled(prefs.getBoolean(prefix + "EMA_en_ma1", i.expMovingAverage.isMa1Enabled()));
        i.expMovingAverage.setMa2Enabled(prefs.getBoolean(prefix + "EMA_en_ma2", i.expMovingAverage.isMa2Enabled()));
        i.expMovingAverage.setMa3Enabled(prefs.getBoolean(prefix + "EMA_en_ma3", i.expMovingAverage.isMa3Enabled()));
        i.expMovingAverage.setMa4Enabled(prefs.getBoolean(prefix + "EMA_en_ma4", i.expMovingAverage.isMa4Enabled()));

        // The weighted variant follows the same pattern under WMA_ keys.
        i.weightedMovingAverage.set_type(prefs.getInt(prefix + "WMA_Type", i.weightedMovingAverage.get_type()));
        i.weightedMovingAverage.setMa1(prefs.getInt(prefix + "WMA_ma1", i.weightedMovingAverage.getMa1()));
        i.weightedMovingAverage.setMa2(prefs.getInt(prefix + "WMA_ma2", i.weightedMovingAverage.getMa2()));
        i.weightedMovingAverage.setMa3(prefs.getInt(prefix + "WMA_ma3", i.weightedMovingAverage.getMa3()));
        i.weightedMovingAverage.setMa4(prefs.getInt(prefix + "WMA_ma4", i.weightedMovingAverage.getMa4()));
        i.weightedMovingAverage.setMa1Enabled(prefs.getBoolean(prefix + "WMA_en_ma1", i.weightedMovingAverage.isMa1Enabled()));
        i.weightedMovingAverage.setMa2Enabled(prefs.getBoolean(prefix + "WMA_en_ma2", i.weightedMovingAverage.isMa2Enabled()));
        i.weightedMovingAverage.setMa3Enabled(prefs.getBoolean(prefix + "WMA_en_ma3", i.weightedMovingAverage.isMa3Enabled()));
        i.weightedMovingAverage.setMa4Enabled(prefs.getBoolean(prefix + "WMA_en_ma4", i.weightedMovingAverage.isMa4Enabled()));

        i.bollinger.setInterval(prefs.getInt(prefix + "BB_interval", i.bollinger.getInterval()));
        // The double getters are narrowed to float because these values are stored with getFloat,
        // so they only keep float precision after a load.
        i.bollinger.setNoStdDev(prefs.getFloat(prefix + "BB_noStdDev", (float) i.bollinger.getNoStdDev()));

        // The SAR minimum and maximum speeds are read independently; nothing here checks that the
        // minimum stays below the maximum.
        i.sar.setMinSpeed(prefs.getFloat(prefix + "SAR_minSpeed", (float) i.sar.getMinSpeed()));
        i.sar.setMaxSpeed(prefs.getFloat(prefix + "SAR_maxSpeed", (float) i.sar.getMaxSpeed()));

        i.dmi.setInterval(prefs.getInt(prefix + "DMI_interval", i.dmi.getInterval()));
        // DMI_showAdxr is the only boolean among the DMI keys; the interval is an int.
        i.dmi.setShowAdxr(prefs.getBoolean(prefix + "DMI_showAdxr", i.dmi.isShowAdxr()));

        // MACD keeps its two periods and its diff setting under MACD_ keys, all read as ints.
        i.macd.setMacd1(prefs.getInt(prefix + "MACD_macd1", i.macd.getMacd1()));
        i.macd.setMacd2(prefs.getInt(prefix + "MACD_macd2", i.macd.getMacd2()));
        i.macd.setDiff(prefs.getInt(prefix + "MACD_diff", i.macd.getDiff()));

        // OBV has a single boolean setting under OBV_bwc.
        i.obv.setBwc(prefs.getBoolean(prefix + "OBV_bwc", i.obv.isBwc()));

        i.roc.setInterval(prefs.getInt(prefix + "ROC_interval", i.roc.getInterval()));

        i.rsi.setInterval(prefs.getInt(prefix + "RSI_interval", i.rsi.getInterval()));
        i.rsi.setSma(prefs.getInt(prefix + "RSI_sma", i.rsi.getSma()));

        // The fast stochastic uses setK and setD under STC_ keys, while the slow one uses setSlowK
        // and setSlowD under STCL_ keys, so the two objects never read each other's stored values.
        i.stochastic.setK(prefs.getInt(prefix + "STC_K", i.stochastic.getK()));
        i.stochastic.setD(prefs.getInt(prefix + "STC_D", i.stochastic.getD()));

        i.stochasticSlow.setSlowK(prefs.getInt(prefix + "STCL_K", i.stochasticSlow.getSlowK()));
        i.stochasticSlow.setSlowD(prefs.getInt(prefix + "STCL_D", i.stochasticSlow.getSlowD()));

        i.volume.setSma(prefs.getInt(prefix + "VOL_sma", i.volume.getSma()));

        // Williams reads an interval and a smoothing period, both as ints, under WILL_ keys.
        i.williams.setInterval(prefs.getInt(prefix + "WILL_interval", i.williams.getInterval()));
        i.williams.setSma(prefs.getInt(prefix + "WILL_sma", i.williams.getSma()));
    }
}
