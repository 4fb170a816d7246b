/*
 * An AxisScale variant constructed with its flag argument set to true.
 */
package app.chart3;

public final class FilledChartStyle extends AxisScale {
  public FilledChartStyle() {
    super(true);
  }
}
