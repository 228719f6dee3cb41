/*
 * Serializable holder of four public string fields, with no behaviour.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.io.Serializable;

public class OrderData implements Serializable{
	
	public String info;
	public String body;
	public String out_trade_no;
	public String total_fee;

}
