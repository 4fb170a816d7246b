package com.talrotia.android.iq.trade.struct;

import android.content.Context;
import android.content.res.Resources;

import com.ettrade.ssplus.android.ffgwm.R;

import app.trade.TradeUtils;

import app.account.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Order types come from AppConfig.orderTypes. Known codes get positions 0..n-1 matching that
 * list, and codes outside it get negative positions.
 */
public class OrderTypeStruct implements Serializable{
	
	private int orderTypePosition;
	private String orderTypeCode;
	private int orderTypeStringId;
	
	private static HashMap<String, OrderTypeStruct> orderTypeMap;
	private static ArrayList<String> orderTypeList;
	private static Resources res;
	private static final String orderTypePrefix = "order_type_";
	private static final int orderTypeArry = R.array.OrdTypeArraySuffix;
	private static int index;
	
	static{
		// Starts at -1 and only decreases, so codes added later get -1, -2, and so on. These never
		// collide with list positions, and cleanOrderTypeData does not reset the counter.
		index = -1;
	}

	/**
	 * Gets the order type struct.
	 *
	 * @param position the position
	 * @param context the context
	 * @return the order type struct
	 */
	public static OrderTypeStruct getOrderTypeStruct(int position, Context context){
		if(res==null)
			res = context.getResources();
		if(orderTypeMap==null)
		orderTypeMap = setOrderTypeMap(context);
		
		// The list is copied once. Later changes to pendingRequests are not seen until
		// cleanOrderTypeData or getOrderTypeList rebuilds it.
		if(orderTypeList==null){
			orderTypeList = new ArrayList<String>();
			if (AppConfig.orderTypes.size()>0){
				orderTypeList.addAll(AppConfig.orderTypes);
			}
		}
		
		// Position must lie within 0..size-1, or List.get throws IndexOutOfBoundsException.
		String orderTypeName = orderTypeList.get(position);
		return orderTypeMap.get(orderTypeName);
	}
	

	/**
	 * Gets the order type position.
	 *
	 * @return the order type position
	 */
	public int getOrderTypePosition(){
		return orderTypePosition;
	}
	
	/**
	 * Gets the order type position.
	 *
	 * @param orderType the order type
	 * @return the order type position
	 */
	public static int getOrderTypePosition(String orderType){
		// Returns -1 for a code not in the list, but 0 when the list has not been built yet.
		if(orderTypeList!=null)
			return orderTypeList.indexOf(orderType);
		return 0;
	}

	/**
	 * Gets the order type struct.
	 *
	 * @param orderTypeCode the order type code
	 * @param context the context
	 * @return the order type struct
	 */
	public static OrderTypeStruct getOrderTypeStruct(String orderTypeCode, Context context){
		if(orderTypeMap==null)
			orderTypeMap = setOrderTypeMap(context);
		// A code outside pendingRequests is added on first request and stays cached until
		// cleanOrderTypeData.
		if(orderTypeMap.get(orderTypeCode)==null){
			OrderTypeStruct struct = new OrderTypeStruct();
			struct.setOrderTypeCode(orderTypeCode);
			struct.setOrderTypePosition(index--);
			struct.setOrderTypeStringId(TradeUtils.getResourceId(context, "string", orderTypePrefix+orderTypeCode));
			orderTypeMap.put(orderTypeCode, struct);
		}
		return orderTypeMap.get(orderTypeCode);
	}
	
	/**
	 * Drops both caches so the next lookup rebuilds them from pendingRequests.
	 */
	public static void cleanOrderTypeData(){
		if(orderTypeList!=null){
			orderTypeList.clear();
			orderTypeList = null;
		}
		if(orderTypeMap!=null){
			orderTypeMap.clear();
			orderTypeMap = null;
		}
	}
	/**
	 * Gets the order type codes.
	 *
	 * @return the order type codes
	 */
	public static String[] getOrderTypeList(Context context){
		int size;
		// Unlike the lookup by position, this always rebuilds the list from pendingRequests.
		orderTypeList = new ArrayList<String>();
		if(AppConfig.orderTypes.size()>0)
			orderTypeList.addAll(AppConfig.orderTypes);
		size = orderTypeList.size();
		if(orderTypeMap==null)
			orderTypeMap = setOrderTypeMap(context);
		
		String[] orderTypeArry = new String[size];
		for(int i = 0 ; i<size ; i++){
			// Every listed code needs a map entry, or this throws NullPointerException. A map
			// built from the same pendingRequests has one for each code.
			orderTypeArry[i] = orderTypeMap.get(orderTypeList.get(i)).getOrderTypeCode();
		}
		
		return orderTypeArry;
	}

	/**
	 * Sets the order type map.
	 *
	 * @param context the context
	 * @return the hash map
	 */
	private static HashMap<String, OrderTypeStruct> setOrderTypeMap(Context context){
		// Also assigns the static field itself, so the caller's assignment of the return value
		// stores the same map.
		if(orderTypeMap==null){
			orderTypeMap = new HashMap<String, OrderTypeStruct>();
			if (AppConfig.orderTypes.size()>0){
                for(int i = 0 ; i<AppConfig.orderTypes.size() ; i++){
                    OrderTypeStruct struct = new OrderTypeStruct();
                    struct.setOrderTypeCode(AppConfig.orderTypes.get(i));
                    struct.setOrderTypePosition(i);
                    struct.setOrderTypeStringId(TradeUtils.getResourceId(context, "string", orderTypePrefix+AppConfig.orderTypes.get(i)));
                    orderTypeMap.put(AppConfig.orderTypes.get(i), struct);
                }
            }
		}
		return orderTypeMap;
	}
	
	/**
	 * Gets the order type code.
	 *
	 * @return the order type code
	 */
	public String getOrderTypeCode() {
		return orderTypeCode;
	}

	/**
	 * Gets the order type string id.
	 *
	 * @return the order type string id
	 */
	public int getOrderTypeStringId() {
		return orderTypeStringId;
	}
	
	/**
	 * Sets the order type code.
	 *
	 * @param orderTypeCode the new order type code
	 */
	public void setOrderTypeCode(String orderTypeCode) {
		this.orderTypeCode = orderTypeCode;
	}
	
	/**
	 * Sets the order type position.
	 *
	 * @param orderTypePosition the new order type position
	 */
	public void setOrderTypePosition(int orderTypePosition) {
		this.orderTypePosition = orderTypePosition;
	}
	
	/**
	 * Sets the order type string id.
	 *
	 * @param orderTypeStringId the new order type string id
	 */
	public void setOrderTypeStringId(int orderTypeStringId) {
		this.orderTypeStringId = orderTypeStringId;
	}
}
