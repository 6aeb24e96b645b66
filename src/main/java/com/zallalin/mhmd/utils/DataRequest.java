/*
 * A mutable record for one data request, looked up by id. Every text field starts non-null, so
 * callers can call string methods on it safely.
 */
package com.zallalin.mhmd.utils;

public class DataRequest {
    public String
             type = ""
            ,id = ""
            ,status = "Pre-approved"
            ,statusAction = "REVOKE CONSENT"
            ,contractTitle = ""
            ,contractDateRange = ""
            ,contractOrganisation = ""
            ,contractRequestedData = ""
            ,contractDetails = "";
    /**
     * 0 is pending, 1 active and 2 declined, as StudyActivity maps them.
     */
    public int contractStatusID = 0;

    public DataRequest(String _id){
            id = _id;
    }
}
