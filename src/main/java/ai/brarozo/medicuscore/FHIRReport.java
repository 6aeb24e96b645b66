/*
 * Immutable holder for a diagnostic report: scalar fields, the subject reference and two lists.
 * All are set once in the constructor and exposed by plain getters, with toString for debugging.
 */
package ai.brarozo.medicuscore;

import java.util.ArrayList;

/*
 * A holder of an HL7 FHIR diagnostic report with its results and panels
 * for the subject of care.
 *
 */
public final class FHIRReport {
    final String mResourceType;

    /**
     * A primitive int, so unlike every other field it can never be null.
     */
    final int mId;

    final String mStatus;

    final FHIRCode mCode;

    final Reference mSubject;

    final String mIssued;

    /**
     * Both lists are the caller's own instances, not copies, so changes made through getResult,
     * through getReportpanels or by the caller alter this report.
     */
    final ArrayList<ResultBlock> mResult;

    final ArrayList<FHIRPanel> mReportpanels;

    /**
     * No argument is checked; a null list stays null, so code that iterates getResult must handle
     * that case.
     */
    public FHIRReport(
            String resourceType,
            int id,
            String status,
            FHIRCode code,
            Reference subject,
            String issued,
            ArrayList<ResultBlock> result,
            ArrayList<FHIRPanel> reportpanels) {
        this.mResourceType = resourceType;
        this.mId = id;
        this.mStatus = status;
        this.mCode = code;
        this.mSubject = subject;
        this.mIssued = issued;
        this.mResult = result;
        this.mReportpanels = reportpanels;
    }

    public String getResourceType() {
        return mResourceType;
    }

    public int getId() {
        return mId;
    }

    public String getStatus() {
        return mStatus;
    }

    public FHIRCode getCode() {
        return mCode;
    }

    public Reference getSubject() {
        return mSubject;
    }

    public String getIssued() {
        return mIssued;
    }

    public ArrayList<ResultBlock> getResult() {
        return mResult;
    }

    public ArrayList<FHIRPanel> getReportpanels() {
        return mReportpanels;
    }

    /**
     * Prints mId as a number and each list in ArrayList's own form, for example mResult=[] when
     * the list is empty.
     */
    @Override
    public String toString() {
        return "FHIRReport{" +
                "mResourceType=" + mResourceType +
                "," +
                "mId=" + mId +
                "," +
                "mStatus=" + mStatus +
                "," +
                "mCode=" + mCode +
                "," +
                "mSubject=" + mSubject +
                "," +
                "mIssued=" + mIssued +
                "," +
                "mResult=" + mResult +
                "," +
                "mReportpanels=" + mReportpanels +
                "}";
    }
}
