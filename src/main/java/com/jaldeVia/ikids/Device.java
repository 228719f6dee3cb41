/*
 * Plain holder for a device's type, id and name, with type constants for invalid, renderer and
 * server. The no-argument constructor leaves type at 0, which equals MEDIA_RENDER, and id and name
 * null.
 */
package com.jaldeVia.ikids;

public class Device
{	// 媒体服务器和媒体播放器是互斥的，只能在两者选其一,不能即是播放器又是服务器.
	public static final int INVALID_DEV 	= -1;
	public static final int MEDIA_RENDER 	= 0;
	public static final int MEDIA_SERVER 	= 1;
	
	private int dev_type;
	private String dev_id;
	private String dev_name;
	
	public Device()
	{
	}
	
	public Device(int type, String id, String name)
	{
		dev_type = type;
		dev_id = id;
		dev_name = name;
	}
	
	public int getType()
	{
		return dev_type;
	}
	
	public void setType(int type)
	{
		dev_type = type;
	}
	
	public String getId()
	{
		return dev_id;
	}
	
	public void setId(String id)
	{
		dev_id = id;
	}
	
	public String getName()
	{
		return dev_name;
	}
	
	public void setName(String name)
	{
		dev_name = name;
	}
}
