/*
 * A concrete subclass keeps the Story type argument readable at run time.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class StoryPageData extends CMSResponsePageData<Story> {

}
