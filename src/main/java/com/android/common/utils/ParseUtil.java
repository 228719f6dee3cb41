/*
 * Converts strings to numbers, booleans and dates without throwing. Each one-argument parser
 * delegates to its two-argument overload with a zero or false default, and that overload returns
 * the default whenever the library parser throws, including on null input. The date helpers build
 * a new SimpleDateFormat on every call and return null on any failure.
 */
package com.android.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParseUtil
{
	public static int parseInt(String str)
	{
		return parseInt(str, 0);
	}
	
	public static int parseInt(String str,int defaultValue)
	{
		try
		{
			// Integer.parseInt does not trim, so " 5" or "12a" yields the default; values beyond
			// int range also throw and fall back to it.
			return Integer.parseInt(str);
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	
	public static long parseLong(String str)
	{
		return parseLong(str, 0L);
	}
	
	public static long parseLong(String str,long defaultValue)
	{
		try
		{
			return Long.parseLong(str);
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	
	public static float parseFloat(String str)
	{
		return parseFloat(str, 0.0f);
	}
	
	public static float parseFloat(String str,float defaultValue)
	{
		try
		{
			return Float.parseFloat(str);
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	
	public static double parseDouble(String str)
	{
		// The int literal 0 widens to 0.0 when passed to the double overload.
		return parseDouble(str, 0);
	}
	
	public static double parseDouble(String str,double defaultValue)
	{
		try
		{
			return Double.parseDouble(str);
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	
	public static boolean parseBoolean(String str)
	{
		return parseBoolean(str, false);
	}
	
	public static boolean parseBoolean(String str,boolean defaultValue)
	{
		try
		{
			return Boolean.parseBoolean(str);
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	
    public static Date parseDate(String date, String style)
    {
        Date parsed = null;
        DateFormat df;
        
        
        
        try 
        {
            // An invalid or null pattern makes the constructor throw, so null is returned before
            // any parsing is tried.
            df = new SimpleDateFormat(style);
        }
        catch (Exception e) 
        { 
        	return parsed;
        }

        try 
        { 
          parsed = df.parse(date); 
        }
        catch (Exception e) 
        {
            System.out.println("This method should work for all date/time strings you find in our data.");
            parsed = null;
        }
        
        return parsed;
    }
    
    public static String parseDateToString(Date date, String style)
    {
        String formatted = null;
        
        try 
        {
        	DateFormat df = new SimpleDateFormat(style);
        	// A null date makes format throw; the exception is swallowed and null is returned.
        	formatted = df.format(date);
        }
        catch (Exception e) 
        { 
        }
        
        return formatted;
    }

}
