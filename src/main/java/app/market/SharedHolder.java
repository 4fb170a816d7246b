package app.market;

import app.json.JsonTreeMapper;

public abstract class SharedHolder
{
    /**
     * Single static JsonTreeMapper instance shared by every caller in the process.
     */
    public static final JsonTreeMapper lock = new JsonTreeMapper();
}
