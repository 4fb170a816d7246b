package contract

import shape.Shape

/** A layer that draws added shapes over its bars. */
interface ShapeAdder {
    fun addShape(shape: Shape)
}
