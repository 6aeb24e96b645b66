/*
 * Supplies two parallel lists for an expandable list: group titles and the subtitle at the same
 * index. Each call builds new lists, so a caller changing one does not affect the next call.
 */
package com.zallalin.mhmd.utils;

import java.util.ArrayList;

public class ExpandableListDataManager{
    public static ArrayList<String> getData() {
        ArrayList<String> expandableListDetail = new ArrayList<>();
        expandableListDetail.add("Social Media Data");
        expandableListDetail.add("Healthcare Data");
        return expandableListDetail;
    }

    public static ArrayList<String> getSubtitles() {
        ArrayList<String> list = new ArrayList<>();
        list.add("€€€€€");
        list.add("€€");
        return list;
    }
}
