package app.market;

import e5.s_2;

public abstract class SharedHolder
{
    /**
     * Single static s_2 instance shared by every caller in the process.
     */
    public static final s_2 lock = new s_2();
}
