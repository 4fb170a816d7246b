/*
 * Holds chart state for one symbol in LiveData and loads its history along one of two paths.
 * Symbols accepted by CompInfoUtil.isUsCode go through a core connection with a ChartDataHandler.
 * Other symbols go through QuoteRequests.fetchChart, with a callback that parses string rows
 * through HistoryParser. On success both paths post a ChartDataContainer to chartDataLiveData and
 * clear the message and loading state. Field maps queued with addFieldMap during a non-US load are
 * replayed onto the parsed history by QuoteUpdater and then dropped. A listener merges pushed
 * QuoteSnapshot batches into the current container, and updateChange derives changeLiveData from
 * the latest close.
 */
package app.chart4

import android.content.Context
import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.chart.data.ChartDataContainer
import app.chart.data.ChartDataSet
import app.chart.data.PricePoint
import app.chart.fullscreen.TradePeriod
import app.chart.fullscreen.QuoteRequests
import app.chart.fullscreen.QuoteRequests.RequestState
import app.chart.fullscreen.RequestCallback
import chart.ChartPeriod
import chart.ChartPeriod2
import app.core.UsCoreHelper
import app.event.DataEvent
import compinfo.CompInfoUtil
import app.loading.LoadingKeys
import market.Market
import app.model.field.ChartPointUtil.RangeBuilder
import app.model.field.HistoryParser
import app.model.field.OhlcField
import app.quote5.QuoteUpdater
import com.talrotia.library.android.util.AccountState
import com.talrotia.library.android.util.AppStateHelper
import com.talrotia.library.android.util.LiveDataBus
import com.talrotia.library.storage.staticdata.DataLoadScreen
import com.talrotia.library.volley.Response
import com.google.android.material.snackbar.Snackbar
import config.Listener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import model.TimeModel
import quote.QuoteSnapshot
import quote.core.ChartDataHandler
import quote.core.CoreConnectionManager
import quote.core.UsCacheKeys
import timeaxis.TimePoint

/**
 * As an AndroidX ViewModel it outlives configuration changes, and onCleared runs once when its
 * owner goes away.
 */
class ChartViewModel : ViewModel() {
    /**
     * Replaced on every loadChart after the previous job is cancelled; pendingJob is only
     * cancelled, in onCleared.
     */
    private var loadJob: Job? = null
    private var pendingJob: Job? = null
    private var snackbar: Snackbar? = null
    /**
     * Buffers field updates between the start of a non-US load and its callback. The list is
     * cleared when that load starts and again after the maps are applied, and each map is cast to
     * MutableMap<String, Any?> when replayed.
     */
    private val fieldMaps = ArrayList<Map<*, *>>()

    /**
     * A value of -1 means nothing is selected; adjustFuturePeriod resets it to -1 and sets 0 for
     * month contracts.
     */
    var selectedIndex = -1
        private set
    var symbol: String? = null
    /**
     * For US symbols this picks the "STREAM_SNAP" or "SNAP" stream type. For other symbols it
     * gates the subscribe in refreshChart and the unsubscribe in loadChart.
     */
    var streamEnabled = false

    var anchorView: View? = null
    var instrumentType: RequestState = RequestState.Stock

    /**
     * A null session, ALL or any other session value falls through to US_CORE. Only the two
     * extended sessions map to their own markets.
     */
    val getMarketType: Market
        get() = when (marketSession.value) {
            TradePeriod.PRE_MARKET -> Market.US_PRE
            TradePeriod.POST_MARKET -> Market.US_POST
            else -> Market.US_CORE
        }

    /**
     * Routed through postMessage, so an uncaught exception in loadJob shows its message and turns
     * loading off.
     */
    private val exceptionHandler = object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            postMessage("Exception handled: ${exception.localizedMessage}")
        }
    }
    /**
     * Starts as true so observers show loading until the first result or error arrives.
     */
    val loadingLiveData = MutableLiveData<Boolean>(true)
    val symbolLiveData = MutableLiveData<String>()
    val periodLiveData = MutableLiveData<ChartPeriod>()

    val streamingFlag = MutableLiveData(false)
    val snapFlag = MutableLiveData(false)

    val chartSeriesLiveData = MutableLiveData<Any?>()
    @Suppress("unused")
    val historyLiveData = MutableLiveData<Any?>()
    val marketSession = MutableLiveData<TradePeriod>()
    val chartLiveData = MutableLiveData<Any?>()
    /**
     * Posted null at the start of each load. The listener treats null as the signal to build a
     * fresh container.
     */
    val chartDataLiveData = MutableLiveData<ChartDataContainer?>(null)
    val listLiveData = MutableLiveData(emptyList<TimePoint>())
    /**
     * NaN stands for "no change value". updateChange posts it for non-stock, index and US symbols.
     */
    val changeLiveData = MutableLiveData(Double.NaN)
    val lastPriceLiveData = MutableLiveData(Double.NaN)

    @Suppress("unused")
    val busyLiveData = MutableLiveData<Boolean>()
    val messageLiveData = MutableLiveData<String?>()

    /**
     * postValue lets this run from the coroutine handler's background thread as well as the main
     * thread.
     */
    private fun postMessage(message: String) {
        messageLiveData.postValue(message)
        loadingLiveData.postValue(false)
    }

    @Suppress("unused")
    fun attachContext(@Suppress("unused") context: Context) = Unit

    @Suppress("unused")
    fun refreshChart() {
        // Does nothing until a symbol has been set in symbolLiveData.
        val sym = symbolLiveData.value ?: return
        if (CompInfoUtil.isUsCode(sym)) {
            val core = CoreConnectionManager.getInstance().getOrCreateCore()
            // The account type selects the request variant; loadChart uses the same split.
            if (AccountState.isUsAccount()) {
                core.loadHistory(
                    UsCacheKeys.usFullChartKey,
                    getMarketType
                )
            } else {
                core.loadHistoryLegacy(UsCacheKeys.usFullChartKey, getMarketType)
            }
        } else if (streamEnabled) {

            // The subscription key combines the symbol and the current period, so a period change
            // yields a different key.
            QuoteRequests.subscribe(
                sym,
                CompInfoUtil.buildKey(sym, periodLiveData.value)
            )

        }
    }

    /**
     * Clears the visible state first (snackbar, chart bus flag, container) so observers do not
     * keep showing the old chart while the request runs. A missing period defaults to MIN_1 and a
     * missing symbol to an empty string.
     */
    fun loadChart(context: Context, extraSymbol: String?) {
        snackbar?.let {
            if (it.isShown) it.dismiss()
        }
        // The CHART bus key is set false here and true by the non-US error listener.
        LiveDataBus.getInstance().with(LoadingKeys.CHART).postValue(false)
        val period = periodLiveData.value ?: ChartPeriod.MIN_1
        val symbol = symbolLiveData.value ?: ""
        loadingLiveData.postValue(true)
        chartDataLiveData.postValue(null)
        if (CompInfoUtil.isUsCode(symbol)) {
            val periodCode = UsCoreHelper.getIntervalCode(period)
            val streamType = if (streamEnabled) "STREAM_SNAP" else "SNAP"
            // Pre- and post-market sessions always request snapshot data.
            var useSnap = snapFlag.value ?: false
            val session = marketSession.value
            if (session == TradePeriod.PRE_MARKET || session == TradePeriod.POST_MARKET) {
                useSnap = true
            }
            val chartData = ChartDataContainer(symbol, period, ChartPeriod2.fromCode(symbol))
            chartData.dateFormat = period.dateFormat
            // Intraday periods show hours and minutes and others show a full date. The same rule
            // is repeated in the non-US callback and in the listener.
            chartData.timeFormat = if (period.isIntraday) "HH:mm" else "dd/MM/yyyy"
            val handler = ChartDataHandler(chartData,
                object : ChartDataHandler.ChartFilterListener {

                // Null updates are ignored. Each non-null update recomputes the change value,
                // posts the container, clears the message and ends loading.
                override fun onChartUpdated(chart: ChartDataContainer?) {
                    if (chart != null) {
                        updateChange(chart)
                        chartDataLiveData.postValue(chart)
                        messageLiveData.postValue(null)
                        loadingLiveData.postValue(false)
                    }
                }


                // Returning true accepts each snapshot offered to the handler.
                override fun accept(transaction: QuoteSnapshot): Boolean {

                    return true
                }
            })
            val core = CoreConnectionManager.getInstance().getOrCreateCore()
            if (AccountState.isUsAccount()) {
                // Requests 400 points of the mapped interval code for this one symbol. It passes
                // whether the session is ALL and the snapshot decision made above.
                core.requestChart(
                    UsCacheKeys.usFullChartKey,
                    handler,
                    getMarketType,
                    arrayListOf(symbol),
                    periodCode,
                    400,
                    streamType,
                    marketSession.value == TradePeriod.ALL,
                    useSnap,
                    null
                )
            } else {
                core.requestChartLegacy(
                    UsCacheKeys.usFullChartKey,
                    handler,
                    getMarketType,
                    arrayListOf(symbol),
                    periodCode,
                    400,
                    marketSession.value == TradePeriod.ALL,
                    useSnap,
                    AccountState.getMemberLevel(),
                    0
                )

            }

        } else {
            if (streamEnabled) {
                // Drops the streaming subscription for this symbol and period key before fetching
                // again.
                QuoteRequests.unsubscribe(
                    symbol, CompInfoUtil.buildKey(symbol, period), "0"
                )
            }
            // Only maps added after this point, while the request is in flight, are replayed onto
            // its result.
            fieldMaps.clear()
            val callback = object : RequestCallback() {
                override fun onResult(list: Any?) {
                    onDataReceived(list as List<*>?)
                }

                fun onDataReceived(list: List<*>?) {
                    // Index symbols parse only open, high, low and close. This matches the request
                    // below, which sends an empty field list for indexes and
                    // OPEN|HIGH|LOW|CLOSE|VOL for other symbols.
                    val fields: Array<OhlcField> = if (CompInfoUtil.isIndex(symbol)) {
                        arrayOf(
                            OhlcField.OPEN,
                            OhlcField.HIGH,
                            OhlcField.LOW,
                            OhlcField.CLOSE
                        )
                    } else {
                        OhlcField.values()
                    }
                    // Non-string rows are dropped by filterIsInstance, and a null list is passed
                    // on as null.
                    val data = HistoryParser.parseHistory(
                        symbol, period, list?.filterIsInstance<String>(), fields.toList()
                    )
                    updateChange(data)
                    // In snap mode, intraday periods get default points from the session
                    // TimeModel. DAY, WEEK and MONTH map to range points; for example, WEEK yields
                    // ONE_YEAR points. Any other non-intraday period gives an empty list.
                    if (snapFlag.value == true) {
                        listLiveData.postValue(if (period.isIntraday) RangeBuilder.createDefaultPoints(
                            data, period, TimeModel(930, 1200, 1300, 1600)
                        )
                        else {
                            val find = when (period) {
                                ChartPeriod.DAY -> RangeBuilder.RangeType.THREE_MONTHS
                                ChartPeriod.WEEK -> RangeBuilder.RangeType.ONE_YEAR
                                ChartPeriod.MONTH -> RangeBuilder.RangeType.FIVE_YEARS
                                else -> null
                            }
                            find?.let { RangeBuilder.createRangePoints(data, it) } ?: emptyList()
                        })

                    } else {
                        listLiveData.postValue(emptyList())
                        // The time format is set here only on the non-snap path, and only if
                        // parsing returned a container.
                        data?.timeFormat = if (period.isIntraday) "HH:mm" else "dd/MM/yyyy"
                    }

                    var updated = data
                    // Sets the cutoff from the default series' selected time before replaying. It
                    // then applies the maps in arrival order, each result feeding the next update.
                    if (updated != null && fieldMaps.isNotEmpty()) {
                        updated.getDefaultData()?.let {
                            it.dataSet?.selectedTime?.let { time ->
                                QuoteUpdater.setCutoffTime(time.toLong())
                            }
                        }

                        for (map in fieldMaps) {
                            updated = QuoteUpdater.update(
                                updated!!, "default", symbol, CompInfoUtil.buildKey(symbol, period), map as MutableMap<String, Any?>, true
                            )
                        }
                        fieldMaps.clear()
                    }
                    // Posted even when parsing returned null, which leaves the chart empty.
                    chartDataLiveData.postValue(updated)
                    messageLiveData.postValue(null)
                    loadingLiveData.postValue(false)
                }
            }

            // On error, loading ends and the CHART bus key becomes true; the message is left
            // unchanged. Snapshot mode is requested only for intraday periods with snapFlag set,
            // and the session name is null when no session is known.
            QuoteRequests.fetchChart(
                callback,
                Response.ErrorListener { _ ->
                    loadingLiveData.postValue(false)
                    LiveDataBus.getInstance()
                        .with(LoadingKeys.CHART).value = true
                },
                symbol,
                CompInfoUtil.buildKey(symbol, period),
                if (CompInfoUtil.isIndex(symbol)) "" else "OPEN|HIGH|LOW|CLOSE|VOL",
                instrumentType,
                period.isIntraday && snapFlag.value == true,
                400,
                marketSession.value?.name
            )

        }
        // Cancels any earlier load job before starting a new one on the Default dispatcher with
        // exceptionHandler attached.
        loadJob?.cancel()
        loadJob = CoroutineScope(Dispatchers.Default + exceptionHandler).launch { }
        // An empty string is posted once the request is issued, whereas the success handlers post
        // null.
        messageLiveData.postValue("")
    }

    /**
     * Maps added before loadChart starts a non-US load are discarded by its clear. US loads never
     * read this list.
     */
    fun addFieldMap(fieldMap: Map<*, *>) {
        fieldMaps.add(fieldMap)
    }

    /**
     * For a Stock symbol that is neither an index nor a US code, a latest close of 12.5 is looked
     * up as a spread for "12.5". If that lookup returns null, the minimum spread is used instead.
     * A NaN close is turned into null before the lookup.
     */
    fun updateChange(data: ChartDataContainer?) {
        if (instrumentType != RequestState.Stock || CompInfoUtil.isIndex(symbolLiveData.value) || CompInfoUtil.isUsCode(
                symbolLiveData.value
            )
        ) {
            changeLiveData.postValue(Double.NaN)
            return
        }
        // Returns without posting when there is no latest point, so the previous change value
        // stays.
        val latestData = data?.getDefaultData()?.dataSet?.getLatestData() ?: return
        val lastValue = latestData.close
        val last = if (lastValue.toDouble().isNaN()) null else lastValue
        var spread: Double? = DataLoadScreen.getSpreadValue(symbolLiveData.value, last.toString())
        if (spread == null) {
            spread = DataLoadScreen.getMinSpread()
        }
        changeLiveData.postValue(spread ?: Double.NaN)
    }

    /**
     * Returns true only when it switched the period, after marking a month contract with
     * selectedIndex 0. A code containing "2" anywhere counts as monthly. Otherwise the character
     * before the last decides, so "AB10" is monthly and "AB35" is not.
     */
    fun adjustFuturePeriod(): Boolean {
        selectedIndex = -1
        if (instrumentType == RequestState.Future) {
            val sym = symbolLiveData.value
            val code = QuoteRequests.toFutureCode(sym)

            val isMonth = code?.let {
                if (it.contains("2")) {
                    true
                } else {
                    val subChar = it.substring(it.length - 2, it.length - 1) // 倒数第二个位置
                    subChar == "1"
                }
            }
            if (isMonth == true) {
                selectedIndex = 0
                if (periodLiveData.value?.isMinute == true) {
                    // Uses setValue, so this must run on the main thread, and observers of
                    // periodLiveData see the change at once.
                    periodLiveData.value = ChartPeriod.MIN_60
                    return true
                }
            }
        }
        return false
    }

    /**
     * Stops both jobs so nothing keeps running for a cleared model.
     */
    override fun onCleared() {
        super.onCleared()
        loadJob?.cancel()
        pendingJob?.cancel()
    }


    companion object

    /**
     * Expects a payload map from symbol to a map from interval code to a list of QuoteSnapshot.
     * Only the entry for the current symbol is read, and within it only the list under the current
     * period's interval code.
     */
    private val dataListener: Listener = object : Listener {

        override fun onResult(event: DataEvent?) {
            if (event == null) return
            when (event.code) {
                DataEvent.CHART_DATA_RECEIVED -> {
                    event.payload?.let { payload ->
                        Log.i("chartvm", "onReceivedData $payload")
                        val raw = payload as Map<String, *>
                        Log.i(
                            "chartvm",
                            "onReceivedData1 chartModel:"+this@ChartViewModel.hashCode() +  "   dataModel: ${this.hashCode()}$raw"
                        )
                        val filtered = raw
                            .filterKeys { key ->
                                key == symbolLiveData.value
                            }
                        for ((symbol, value) in filtered) {
                            Log.i(
                                "chartvm",
                                "onReceivedData2 ${symbol}   ${value!!.javaClass.toString()}  ${
                                    UsCoreHelper.getIntervalCode(periodLiveData.value)
                                }"
                            )
                            val p = periodLiveData.value

                            @Suppress("UNCHECKED_CAST")
                            val periodsMap = value as Map<String, Any>
                            Log.i("chartvm", "onReceivedData2--1 $periodsMap")
                            if (periodsMap.containsKey(UsCoreHelper.getIntervalCode(p))) {
                                @Suppress("UNCHECKED_CAST")
                                val snapshots =
                                    periodsMap[UsCoreHelper.getIntervalCode(p)] as List<QuoteSnapshot>
                                Log.i(
                                    "chartvm",
                                    "onReceivedData3 ${snapshots.size}  ${chartDataLiveData.value}"
                                )
                                // Reuses the loaded container so pushed snapshots merge into
                                // existing history. A new one is built only when none exists, and
                                // p!! then requires a period to be set.
                                var chartData = chartDataLiveData.value
                                if (chartData == null) {
                                    Log.i("chartvm", "onReceivedData4 创建新的chartData")
                                    chartData = ChartDataContainer(
                                        symbol,
                                        p!!,
                                        ChartPeriod2.fromCode(symbol)
                                    ).apply {
                                        dateFormat = p.dateFormat
                                        timeFormat = if (p.isIntraday) "HH:mm" else "dd/MM/yyyy"
                                    }
                                } else {
                                    Log.e("chartvm", "onReceivedData4 不需要创建新的 ${chartData == null}")
                                }
                                chartData?.let {
                                    Log.i("chartvm", "onReceivedData5 ${it.getDefaultData()}")
                                    it?.getDefaultData()?.let { defData ->
                                        defData?.dataSet?.let { dataSet ->
                                            for (snap in snapshots) {
                                                Log.i(
                                                    "chartvm",
                                                    "update "
                                                )
                                                // Each snapshot is stored under its group timestamp
                                                // with its own timestamp, and prevClose is truncated
                                                // to a Long.
                                                dataSet.putValue(
                                                    snap.groupTimestamp.toLong(),
                                                    snap.timestamp.toLong(),
                                                    snap.open.toDouble(),
                                                    snap.high.toDouble(),
                                                    snap.low.toDouble(),
                                                    snap.close.toDouble(),
                                                    snap.prevClose.toDouble().toLong()
                                                )
                                            }
                                        }
                                    }
                                    if (it.getDefaultData()?.dataSet == null) {
                                        // When no default series exists yet, one is built from this
                                        // batch alone, keyed as in convertToMap.
                                        val dataSetMap = convertToMap(snapshots)
                                        it.putData("default", ChartDataSet(dataSetMap))
                                    }
                                    updateChange(it)
                                    Log.e("chartvm","IDataModel: "+ this.hashCode() + " chartModel:"+this@ChartViewModel.hashCode() + "    "+this.hashCode() +"  设置  "+it +"  " +it.getDefaultData() + "  ")
                                    // Posts the same container instance, mutated in place, so
                                    // observers receive the object they already hold.
                                    chartDataLiveData.postValue(it)
                                }
                            }
                        }
                    }
                }

                else -> {

                }
            }
        }

        // Builds a series keyed by group timestamp; a null list gives an empty map and null
        // entries are skipped. Snapshots sharing a group timestamp overwrite one another while
        // keeping the first insertion position. For example, groups 100, 100 and 200 give two
        // entries, and the first holds the second snapshot's values.
        private fun convertToMap(snaps: List<QuoteSnapshot?>?): LinkedHashMap<Long, PricePoint> {
            if (snaps == null) return LinkedHashMap()
            val result = LinkedHashMap<Long, PricePoint>()
            // The formatter is used only for the log line below and may be null when no period is
            // set.
            val sdf = periodLiveData.value?.createFormatter(ChartPeriod2.fromCode(AppStateHelper.getQuoteCode()))

            for (snap in snaps) {
                if (snap == null) continue
                Log.i(
                    "aaa",
                    "timestamp:${sdf?.format(snap.timestamp)}  ${snap.timestamp}  displayTime: ${
                        sdf?.format(
                            snap.time
                        )
                    }  ${snap.time}  groupTime: ${sdf?.format(snap.groupTimestamp)}  ${snap.groupTimestamp}  ${snap.close}   transNum: ${snap.status}"
                )
                val timestamp = snap.groupTimestamp
                result[timestamp] = PricePoint(
                    snap.timestamp.toLong(),
                    snap.open.toDouble(),
                    snap.high.toDouble(),
                    snap.low.toDouble(),
                    snap.close.toDouble(),
                    snap.prevClose.toDouble().toLong()
                )
            }

            return result
        }


    }


}
