/*
 * A concrete subclass keeps the BrowseHistory type argument readable at run time.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class BrowseHistoryPageData extends CMSResponsePageData<BrowseHistory> {

}
