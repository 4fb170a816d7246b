package app.indicator.key

/**
 * Names one line of an indicator's data; TiData keeps its lines under these keys.
 */
interface LineKey
