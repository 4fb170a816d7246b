/*
 * Declares no members of its own; it extends BaseMarker as a marker type.
 */
package app.contract;

import app.common.BaseMarker;

public interface EventMarker extends BaseMarker {
}
