/*
 * A concrete subclass keeps the Episode type argument readable at run time.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class EpisodePageData extends CMSResponsePageData<Episode> {

}
