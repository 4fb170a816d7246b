package region;

/**
 * The two regions whose quote connections the core opens and closes by their connection periods.
 */
public enum MarketRegion {
    US,
    HK
}
