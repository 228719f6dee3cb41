/*
 * Callback for status events: what is one of the constants below, id names the device, and a code
 * and response text come with it.
 */
package com.jaldeVia.ikids;

public interface OnStatusChange
{
	public static final int DEVICE_CHANGE 			= 0;
	public static final int DEVICE_STATUS_CHANGE 	= 1;
	public static final int RESP_OF_GETMEDIAINFO 	= 2;
	public static final int RESP_OF_GETPOSITION 	= 3;
	public static final int RESP_OF_GETVOLUME	 	= 4;
	public static final int RESP_OF_GETMUTE	 		= 5;
	
	public int OnChange(int what, String id, int code, String resp_message);
}
