/*
 * Decides whether a string value is allowed, either in general or at a given code.
 */
package net.jalvovia;

public interface KeyCheck {
    boolean isAllowed(String value);

    boolean isAllowedAt(int code, String value);
}
