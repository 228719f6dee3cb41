/*
 * A concrete subclass keeps the Season type argument readable at run time.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class SeasonPageData extends CMSResponsePageData<Season> {

}
