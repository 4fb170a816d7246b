/*
 * An AxisScale variant built through the base class's no-argument constructor.
 */
package app.chart3;

public final class StandardChartStyle extends AxisScale {
  public StandardChartStyle() {
    super();
  }
}
