package com.talrotia.mq.setting;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser{
	

	/**
	 * parsing return json message, returns a map holding the resultCode
	 * @param response json text
	 */
	public  HashMap parseResultCode(String response){
		HashMap result = null;
		try{
			if(response !=null && !response.equals("")){
				JSONObject json = new JSONObject(response);
				result = new HashMap();
				result.put("resultCode", json.getString("resultCode"));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	/**
	 * parsing return json message of a stock list
	 * @param response json text
	 * @return map of resultCode, and on success totalCount and the list of stocks
	 */
	public  HashMap parseStockList(String response){
		HashMap result = null;
		
		try{
			if(response !=null && !response.equals("")){
				JSONObject json = new JSONObject(response);
				result = new HashMap();
				result.put("resultCode", json.getString("resultCode"));
				if(json.getString("resultCode").equals("0")){
					result.put("totalCount", json.getString("totalCount"));
					JSONArray o = json.getJSONArray("result");
					int length = o.length();
					
					try{
						ArrayList resultList = new ArrayList();
						for(int j =0; j < length; j++){
							 JSONObject tmpJson = o.optJSONObject(j);
							 if(tmpJson != null && !tmpJson.optString("stock").equals("")){
								 resultList.add(tmpJson.getString("stock").toString());
							 }
						}
						 result.put("result", resultList);
					} catch (Exception e) {
						
					}
				}
				else if(json.getString("resultCode").equals("-1")){
				}	
					
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return result;
	}
	

}
