/*
 * Extends BaseMarker with one accessor that returns the held value as an Object.
 */
package app.contract;

import app.common.BaseMarker;

public interface ValueContract extends BaseMarker {
    Object getValue();
}
