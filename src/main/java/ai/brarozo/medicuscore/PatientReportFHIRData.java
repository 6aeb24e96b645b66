/*
 * Immutable holder for one report row from a query: an id, a report date, an optional approval
 * date and an order number. They are set once and read through getters.
 */
package ai.brarozo.medicuscore;

/*
 * Report instance from a query results.
 *
 */
public final class PatientReportFHIRData {
    final int mId;

    final double mReportDate;

    /**
     * A boxed Double and so nullable, unlike the primitive mReportDate; unboxing a null
     * getApprovalDate result throws NullPointerException.
     */
    final Double mApprovalDate;

    final String mOrderNumber;

    public PatientReportFHIRData(
            int id,
            double reportDate,
            Double approvalDate,
            String orderNumber) {
        this.mId = id;
        this.mReportDate = reportDate;
        this.mApprovalDate = approvalDate;
        this.mOrderNumber = orderNumber;
    }

    public int getId() {
        return mId;
    }

    public double getReportDate() {
        return mReportDate;
    }

    public Double getApprovalDate() {
        return mApprovalDate;
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    /**
     * A null approval date prints as null, and doubles of ten million or more print in exponent
     * form, such as 1.7E9.
     */
    @Override
    public String toString() {
        return "PatientReportFHIRData{" +
                "mId=" + mId +
                "," +
                "mReportDate=" + mReportDate +
                "," +
                "mApprovalDate=" + mApprovalDate +
                "," +
                "mOrderNumber=" + mOrderNumber +
                "}";
    }
}
