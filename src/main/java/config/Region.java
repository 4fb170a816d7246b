/*
 * Fixed set of region choices; ClientConfig defaults to US_IB.
 */
package config;

public enum Region {
    US_MS,
    US_NB,
    US_IB,
    CUSTOM
}
