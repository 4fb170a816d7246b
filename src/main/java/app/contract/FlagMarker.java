/*
 * A marker interface that extends BaseMarker and declares nothing more.
 */
package app.contract;

import app.common.BaseMarker;

public interface FlagMarker extends BaseMarker {
}
