/*
 * Lists three value modes; the enum has no fields or behaviour of its own.
 */
package app.util;

public enum ValueMode
{
    ALWAYS_NULL,
    CONSTANT,
    DYNAMIC;
}
