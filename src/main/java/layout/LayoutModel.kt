package layout

import android.graphics.RectF

/**
 * Where a chart layer draws: its content rectangle in the layer's pixels.
 */
class LayoutModel(val contentRect: RectF)
