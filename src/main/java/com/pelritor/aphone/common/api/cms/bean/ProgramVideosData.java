/*
 * Holds a list of ProgramVideo entries and an int maxPage.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.util.List;

public class ProgramVideosData {
    public List<ProgramVideo> programsList;
    public int maxPage;
}
