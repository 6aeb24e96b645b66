/*
 * Immutable value holder for one patient profile entry. It is filled once through the constructor
 * and read back through one getter per field, with toString for debugging; nothing is validated or
 * derived.
 */
package ai.brarozo.medicuscore;

import java.util.ArrayList;

public final class FHIRPatientProfile {
    final String mResourceType;

    final String mStatus;

    final FHIRCode mCategory;

    final FHIRCode mCode;

    final Reference mSubject;

    final String mIssued;

    /**
     * Holds the very list the caller passed, not a copy, so later changes by the caller or through
     * the getter show up here even though the field is final.
     */
    final ArrayList<FHIRCode> mValueCodeableConcept;

    /**
     * No argument is checked, so any reference may be null; the getters then return null and
     * toString prints the word null.
     */
    public FHIRPatientProfile(
            String resourceType,
            String status,
            FHIRCode category,
            FHIRCode code,
            Reference subject,
            String issued,
            ArrayList<FHIRCode> valueCodeableConcept) {
        this.mResourceType = resourceType;
        this.mStatus = status;
        this.mCategory = category;
        this.mCode = code;
        this.mSubject = subject;
        this.mIssued = issued;
        this.mValueCodeableConcept = valueCodeableConcept;
    }

    public String getResourceType() {
        return mResourceType;
    }

    public String getStatus() {
        return mStatus;
    }

    public FHIRCode getCategory() {
        return mCategory;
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

    public ArrayList<FHIRCode> getValueCodeableConcept() {
        return mValueCodeableConcept;
    }

    /**
     * Fields are joined with commas and nested values use their own toString, so a list of two
     * codes prints as [first, second].
     */
    @Override
    public String toString() {
        return "FHIRPatientProfile{" +
                "mResourceType=" + mResourceType +
                "," +
                "mStatus=" + mStatus +
                "," +
                "mCategory=" + mCategory +
                "," +
                "mCode=" + mCode +
                "," +
                "mSubject=" + mSubject +
                "," +
                "mIssued=" + mIssued +
                "," +
                "mValueCodeableConcept=" + mValueCodeableConcept +
                "}";
    }
}
