/*
 * Extends BaseMarker without declaring any method, constant or nested type.
 */
package app.contract;

import app.common.BaseMarker;

public interface StateMarker extends BaseMarker {
}
