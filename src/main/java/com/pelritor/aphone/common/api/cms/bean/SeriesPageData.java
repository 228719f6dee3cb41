/*
 * A concrete subclass keeps the Series type argument readable at run time.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class SeriesPageData extends CMSResponsePageData<Series>{
	
}
