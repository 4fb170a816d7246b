/*
 * Turns a number into a short label such as 950, 1.5K, 2M or 3B by dividing by a thousand, million
 * or billion and formatting with a DecimalFormat pattern built for the requested decimal places.
 * Negative values recurse on their absolute value with a leading minus. Any thrown error is caught
 * and turned into an empty string, as is null input.
 */
package app.chart3;

import java.text.DecimalFormat;

import app.result.Result;

import kotlin.ResultKt;

public final class CompactNumberFormatter {
  public static final CompactNumberFormatter INSTANCE = new CompactNumberFormatter();

  private CompactNumberFormatter() {}

  /**
   * With hasDecimal true and 2 places the pattern is "#,##0.00". With zero or negative places no
   * decimal point is added.
   */
  private static final String buildPattern(int decimalPlaces, boolean hasDecimal) {
    String pattern = hasDecimal ? "#,##0" : "0";
    if (decimalPlaces > 0) {
      pattern = pattern + ".";
      for (int i = 0; i < decimalPlaces; i++) {
        pattern = pattern + "0";
      }
    }
    return pattern;
  }

  /**
   * Formats a number with K/M/B suffixes; returns an empty string for null input or on failure.
   */
  public static final String formatCompact(Number value, int decimalPlaces) {
    String fallback = "";
    Object result;
    try {
      String resultString;
      if (value != null) {
        double num = value.doubleValue();
        DecimalFormat formatter = new DecimalFormat(buildPattern(decimalPlaces, true));
        formatter.setParseBigDecimal(true);
        if (num > 0) {
          // Example: 2500000 with 1 place is divided by 1e6 to 2.5, which formats as "2.5" and
          // gives "2.5M".
          resultString = num >= 1e9
              ? formatter.format((num / 1e9f)) + "B"
              : num >= 1e6
                  ? formatter.format((num / 1e6f)) + "M"
                  : num >= 1000
                      ? formatter.format((num / 1000f)) + "K"
                      : formatter.format((num + .0001f));
        } else {
          // Zero gives "0" directly. With 1 place, -1500 recurses on 1500 and yields "-1.5K".
          resultString = num < 0 ? "-" + formatCompact(Double.valueOf(-num), decimalPlaces) : "0";
        }
      } else {
        resultString = "";
      }
      result = Result.wrap(resultString);
    } catch (Throwable throwable) {
      result = Result.wrap(ResultKt.createFailure(throwable));
    }
    // A failed result becomes null, so the empty fallback is returned.
    String formatted = (String) (Result.isFailure(result) ? null : result);
    return formatted != null ? formatted : fallback;
  }
}
