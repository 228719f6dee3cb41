/*
 * A concrete subclass keeps the Poster type argument readable at run time.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class PosterPageData extends CMSResponsePageData<Poster> {

}
