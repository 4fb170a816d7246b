package shape

import android.graphics.Canvas
import app.chart3.ChartMapper

/** Something drawn over the bars (a marker, a line), in data coordinates. */
abstract class Shape {
    abstract fun draw(canvas: Canvas, mappers: ChartMapper)
}
