package app.chart.option.states

/** State of an indicator drawn on the main (price) chart. */
abstract class TiState(active: Boolean) : SettingState(active)

/** A main-chart state with four moving-average lines. */
abstract class FullState(active: Boolean) : TiState(active)

/** State of an indicator drawn in a sub chart. */
abstract class BaseState(active: Boolean) : SettingState(active)
