/*
 * Adds no members to BaseMarker and serves purely as a marker interface.
 */
package app.contract;

import app.common.BaseMarker;

public interface ExtraMarker extends BaseMarker {
}
