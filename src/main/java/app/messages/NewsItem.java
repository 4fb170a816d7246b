/*
 * Holds one news entry's headline, date, reference id, message type and language as plain strings
 * with no checks. NewsListAdapter shows the headline and date, and MessageFragment's tap handler
 * switches on the message type and copies the other fields into a detail map.
 */
package app.messages;

public class NewsItem {

	String headline;
	String date;
	String refId;
	String messageType;
	String language;
	public NewsItem(){

	}
	public String getDate(){
		return date;
	}
	public String getLanguage(){
		return language;
	}
	public String getHeadline(){
		return headline;
	}
	public String getRefId(){
		return refId;
	}
	public String getMessageType(){
		return messageType;
	}
	
	public void setDate(String date){
		this.date = date;
	}
	public void setLanguage(String language){
		this.language = language;
	}
	public void setHeadline(String headline){
		this.headline = headline;
	}
	public void setRefId(String refId){
		this.refId = refId;
	}
	public void setMessageType(String messageType){
		this.messageType = messageType;
	}
}
