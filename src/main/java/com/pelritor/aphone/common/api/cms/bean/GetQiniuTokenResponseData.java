/*
 * Holds a token string, a long deadline and an access domain.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class GetQiniuTokenResponseData {
    public String token;
    public long deadline;
    public String accessDomain;
}
