/*
 * Declares an abstract class with no members, state or behavior.
 */
package com.talrotia.library.android.util;

public abstract class EmptyUtilY {

}
