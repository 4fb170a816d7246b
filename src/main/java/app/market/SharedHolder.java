package app.market;

import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class SharedHolder
{
    /**
     * Single static ObjectMapper instance shared by every caller in the process.
     */
    public static final ObjectMapper lock = new ObjectMapper();
}
