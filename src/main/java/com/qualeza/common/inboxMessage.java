/*
 * Holds one inbox message: an id, date and text fixed at construction, plus a type byte that
 * setType can change later; the three constants name its values.
 */
package com.qualeza.common;

class inboxMessage {
	public static final byte MESSAGE_TYPE_READ = 0;
	public static final byte MESSAGE_TYPE_UNREAD = 1;
	public static final byte MESSAGE_TYPE_OLDER = 2;
	
	private String id;
	private String date;
	private String text;
	private byte type;
	
	public inboxMessage(String id, String date, String txt, byte type){
		this.id = id;
		this.date = date;
		this.text = txt;
		this.type = type;
	}
	
	public String getId(){
		return id;
	}

	public String getDate(){
		return date;
	}

	public String getText(){
		return text;
	}
	
	public byte getType(){
		return type;
	}
	
	public void setType(byte t){
		type = t;
	}		
	
}
