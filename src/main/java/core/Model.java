package core;

import app.chart3.AxisScale;
import mapper.ShapeMapping;

/**
 * Base of the chart drawers: maps the drawer's data onto the chart's x axis.
 */
public abstract class Model {
    public abstract ShapeMapping mapXAxis(AxisScale xMapper);
}
