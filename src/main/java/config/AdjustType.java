package config;

/**
 * How a chart's past prices are adjusted for corporate actions; a chart request carries it
 * through to the server unchanged.
 */
public enum AdjustType {
    NONE,
    FORWARD,
    BACKWARD
}
