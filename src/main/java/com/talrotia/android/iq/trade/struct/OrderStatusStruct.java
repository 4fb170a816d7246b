package com.talrotia.android.iq.trade.struct;

import android.content.Context;
import android.content.res.Resources;

import app.trade.TradeUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * <b>OrderStatusStruct</b>
 */
public class OrderStatusStruct implements Serializable{

	/**
	 * Only statusStringId is a resource id. The two color fields and statusWithOrderSideColor hold
	 * color values already resolved through getColor, not resource ids.
	 */
	private int statusStringId;
	private int statusColorId;
	private int statusBackgroundColorId;
	private int statusWithOrderSideColor;
	
	/**
	 * Lazily created caches keyed by status code. They are static and unsynchronized, so every
	 * caller shares them for the life of the process.
	 */
	public static HashMap<String, OrderStatusStruct> orderStatusStructMap;
	public static HashMap<String, OrderStatusStruct> orderStatusWithSideMap;
    private static String statusPrefix = "order_status_";
    private static String colorPrefix = "text_color_order_status_";
	private static String backgroundColorPrefix = "background_color_order_status_";
	private static String statusWithSideColorPrefix = "background_color_status_with_side_";
    
	/**
	 * (normal color list)typed get order status struct.
	 *
	 * @param context the context
	 * @param statusCode the status code
	 * @return the order status struct
	 */
	public static OrderStatusStruct getOrderStatusStruct(Context context, String statusCode){
		// Returns the cached struct for the code, or builds one from resources named by prefix
		// plus code. For example, code "FLL" looks up order_status_FLL,
		// text_color_order_status_FLL and background_color_order_status_FLL.
		OrderStatusStruct struct;
		if(orderStatusStructMap==null)
			orderStatusStructMap = new HashMap<String, OrderStatusStruct>();

        if(orderStatusStructMap.containsKey(statusCode))
            struct = orderStatusStructMap.get(statusCode);
        else{
            struct = new OrderStatusStruct();
            Resources res = context.getResources();
            int id = TradeUtils.getResourceId(context, "string", statusPrefix+statusCode);
            // No matching string resource leaves a label id of 0.
            if(id>0){
                struct.setStatusStringId(id);
            }else{
                struct.setStatusStringId(0);
            }

            int textColorId = TradeUtils.getResourceId(context, "color", colorPrefix+statusCode);
            if(textColorId>0){
                struct.setStatusColorId(res.getColor(textColorId));
            }else{
                // A code with no color of its own takes the shared "other" color.
                int defaultColor = TradeUtils.getResourceId(context, "color", colorPrefix+"other");
                struct.setStatusColorId(res.getColor(defaultColor));
            }

            int bgColorId = TradeUtils.getResourceId(context, "color", backgroundColorPrefix+statusCode);
            if(bgColorId>0){
                struct.setStatusBackgroundColorId(res.getColor(bgColorId));
            }else{
                int defaultColor = TradeUtils.getResourceId(context, "color", backgroundColorPrefix+"other");
                struct.setStatusBackgroundColorId(res.getColor(defaultColor));
            }
            // Colors are resolved once and then cached. A later resource change, such as a theme
            // switch, does not reach an entry already stored.
            orderStatusStructMap.put(statusCode, struct);
        }
        return struct;
	}
	
	/**
	 * (with color of order side list)typed get order status struct.
	 *
	 * @param context the context
	 * @param statusCode the status code
	 * @param orderSide the order side
	 * @return the order status struct
	 */
	public static OrderStatusStruct getOrderStatusStruct(Context context, String statusCode, String orderSide){
		OrderStatusStruct struct;
		if(orderStatusWithSideMap==null)
			orderStatusWithSideMap = new HashMap<String, OrderStatusStruct>();

		if(orderStatusWithSideMap.containsKey(orderSide+"|"+statusCode))
			struct = orderStatusWithSideMap.get(orderSide+"|"+statusCode);
		else{
			// Starts from the same label, text color and background as the single-argument lookup,
			// but builds a new struct rather than reusing that cache.
			struct = fillStruct(context, statusCode);

            Resources res = context.getResources();
            // Side and code are joined with no separator. For example, side "B" and code "FLL"
            // give background_color_status_with_side_BFLL.
            int bgColorId = TradeUtils.getResourceId(context, "color", statusWithSideColorPrefix+orderSide+statusCode);
            if(bgColorId>0){
                struct.setStatusWithOrderSideColor(res.getColor(bgColorId));
            }else{
                int defaultColor = TradeUtils.getResourceId(context, "color", statusWithSideColorPrefix+"other");
                struct.setStatusWithOrderSideColor(res.getColor(defaultColor));
            }
            orderStatusWithSideMap.put(orderSide+"|"+statusCode, struct);
		}
        return struct;
	}
	
	/**
	 * Builds an uncached struct with the label id and the text and background colors. Each missing
	 * color falls back to its "other" resource.
	 */
	private static OrderStatusStruct fillStruct(Context context, String statusCode){
		OrderStatusStruct struct = new OrderStatusStruct();
		Resources res = context.getResources();
        int id = TradeUtils.getResourceId(context, "string", statusPrefix+statusCode);
        if(id>0){
            struct.setStatusStringId(id);
        }else{
            struct.setStatusStringId(0);
        }

        int textColorId = TradeUtils.getResourceId(context, "color", colorPrefix+statusCode);
        if(textColorId>0){
            struct.setStatusColorId(res.getColor(textColorId));
        }else{
            int defaultColor = TradeUtils.getResourceId(context, "color", colorPrefix+"other");
            struct.setStatusColorId(res.getColor(defaultColor));
        }

        int bgColorId = TradeUtils.getResourceId(context, "color", backgroundColorPrefix+statusCode);
        if(bgColorId>0){
            struct.setStatusBackgroundColorId(res.getColor(bgColorId));
        }else{
            int defaultColor = TradeUtils.getResourceId(context, "color", backgroundColorPrefix+"other");
            struct.setStatusBackgroundColorId(res.getColor(defaultColor));
        }
        return struct;
	}
	
	/**
	 * Gets the status background color id.
	 *
	 * @return the status background color id
	 */
	public int getStatusBackgroundColorId(){
		return statusBackgroundColorId;
	}

	/**
	 * Gets the status color id.
	 *
	 * @return the status color id
	 */
	public int getStatusColorId(){
		return statusColorId;
	}

	/**
	 * Gets the status string id.
	 *
	 * @return the status string id
	 */
	public int getStatusStringId(){
		return statusStringId;
	}
	
	/**
	 * Gets the status with order side color.
	 *
	 * @return the status with order side color
	 */
	public int getStatusWithOrderSideColor(){
		return statusWithOrderSideColor;
	}

	/**
	 * Sets the status background color id.
	 *
	 * @param statusBackgroundColorId the new status background color id
	 */
	public void setStatusBackgroundColorId(int statusBackgroundColorId){
		this.statusBackgroundColorId = statusBackgroundColorId;
	}

	/**
	 * Sets the status color id.
	 *
	 * @param statusColorId the new status color id
	 */
	public void setStatusColorId(int statusColorId){
		this.statusColorId = statusColorId;
	}

	/**
	 * Sets the status string id.
	 *
	 * @param statusStringId the new status string id
	 */
	public void setStatusStringId(int statusStringId){
		this.statusStringId = statusStringId;
	}
	
	/**
	 * Sets the status with order side color.
	 *
	 * @param statusWithOrderSideColor the new status with order side color
	 */
	public void setStatusWithOrderSideColor(int statusWithOrderSideColor){
		this.statusWithOrderSideColor = statusWithOrderSideColor;
	}
	
}
