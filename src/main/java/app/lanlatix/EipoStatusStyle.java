package app.lanlatix;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Maps an application status code to a color and a label, looking up the resources by name.
 */
public class EipoStatusStyle implements Serializable
{
    private int color;
    private int textRes;
    /**
     * Holds one style per status code. It is created lazily and never cleared, so each code is
     * looked up only once.
     */
    private static HashMap colorCache;
    
    public static EipoStatusStyle forStatus(Context paramContext, String paramString)
    {
    	if (colorCache == null) {
    		colorCache = new HashMap();
        }

        if (colorCache.containsKey(paramString))
            return (EipoStatusStyle)colorCache.get(paramString);

        EipoStatusStyle _statusStyle = new EipoStatusStyle();
        // getIdentifier returns 0 when no resource exists; fall back to the OTHER style
        int colorRes = getResourceId(paramContext, "color", "text_color_eipo_status_" + paramString);
        if (colorRes <= 0)
            colorRes = getResourceId(paramContext, "color", "text_color_eipo_status_OTHER");
        _statusStyle.setColor(colorRes);

        // The label uses the same fallback as the color. For example, status "L" looks for
        // eipoapplications_status_L and falls back to eipoapplications_status_OTHER if it is
        // missing.
        int i = getResourceId(paramContext, "string", "eipoapplications_status_" + paramString);
        if (i <= 0)
            i = getResourceId(paramContext, "string", "eipoapplications_status_OTHER");
        
        _statusStyle.setTextRes(i);
        colorCache.put(paramString, _statusStyle);
        return _statusStyle;
    }

    public static int getResourceId(Context paramContext, String rsName, String key)
    {
        return paramContext.getResources().getIdentifier(key, rsName,paramContext.getPackageName());
    }

    public int getColor()
    {
        return this.color;
    }

    public int getTextRes()
    {
        return this.textRes;
    }

    public void setColor(int paramInt)
    {
        this.color = paramInt;
    }

    public void setTextRes(int paramInt)
    {
        this.textRes = paramInt;
    }
}
