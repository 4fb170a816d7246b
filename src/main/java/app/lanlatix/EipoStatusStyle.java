/*
 * Resolves the text and colour resources for an eIPO application status by resource name. For
 * example, status "L" looks up color text_color_eipo_status_L and string
 * eipoapplications_status_L, and each falls back to its _OTHER resource when missing. Results are
 * cached per status string in a static map shared by all callers.
 */
package app.lanlatix;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

public class EipoStatusStyle implements Serializable
{
    private int color;
    private int textRes;
    /**
     * Created on first use and never cleared, so a style resolved once is reused for the life of
     * the process.
     */
    private static HashMap colorCache;
    
    public static EipoStatusStyle forStatus(Context context, String status)
    {
    	if (colorCache == null) {
    		colorCache = new HashMap();
        }

        if (colorCache.containsKey(status))
            return (EipoStatusStyle)colorCache.get(status);

        EipoStatusStyle _statusStyle = new EipoStatusStyle();
        // getIdentifier returns 0 when no resource exists; fall back to the OTHER style
        int colorRes = getResourceId(context, "color", "text_color_eipo_status_" + status);
        if (colorRes <= 0)
            colorRes = getResourceId(context, "color", "text_color_eipo_status_OTHER");
        // Stores a resource id, not a colour value, and callers resolve it through Resources.
        _statusStyle.setColor(colorRes);

        int textRes = getResourceId(context, "string", "eipoapplications_status_" + status);
        if (textRes <= 0)
            textRes = getResourceId(context, "string", "eipoapplications_status_OTHER");
        
        _statusStyle.setTextRes(textRes);
        colorCache.put(status, _statusStyle);
        return _statusStyle;
    }

    public static int getResourceId(Context context, String rsName, String key)
    {
        return context.getResources().getIdentifier(key, rsName,context.getPackageName());
    }

    public int getColor()
    {
        return this.color;
    }

    public int getTextRes()
    {
        return this.textRes;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public void setTextRes(int textRes)
    {
        this.textRes = textRes;
    }
}
