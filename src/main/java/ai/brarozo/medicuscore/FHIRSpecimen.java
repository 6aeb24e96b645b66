/*
 * Immutable holder for one specimen: its id, accession identifier, type code and subject
 * reference. They are set in the constructor and read through getters.
 */
package ai.brarozo.medicuscore;

/*
 * A holder of data about an HL7 FHIR specimen
 *
 */
public final class FHIRSpecimen {
    final String mResourceType;

    /**
     * A primitive int, so the only field here that can never be null.
     */
    final int mId;

    final AccessionIdentifier mAccessionIdentifier;

    final FHIRCode mType;

    final Reference mSubject;

    /**
     * Stores each argument as given with no validation, so null objects pass through to the
     * getters and print as null in toString.
     */
    public FHIRSpecimen(
            String resourceType,
            int id,
            AccessionIdentifier accessionIdentifier,
            FHIRCode type,
            Reference subject) {
        this.mResourceType = resourceType;
        this.mId = id;
        this.mAccessionIdentifier = accessionIdentifier;
        this.mType = type;
        this.mSubject = subject;
    }

    public String getResourceType() {
        return mResourceType;
    }

    public int getId() {
        return mId;
    }

    public AccessionIdentifier getAccessionIdentifier() {
        return mAccessionIdentifier;
    }

    public FHIRCode getType() {
        return mType;
    }

    public Reference getSubject() {
        return mSubject;
    }

    /**
     * Nested values are shown through their own toString, for example
     * mSubject=Reference{mReference=...,mDisplay=...}.
     */
    @Override
    public String toString() {
        return "FHIRSpecimen{" +
                "mResourceType=" + mResourceType +
                "," +
                "mId=" + mId +
                "," +
                "mAccessionIdentifier=" + mAccessionIdentifier +
                "," +
                "mType=" + mType +
                "," +
                "mSubject=" + mSubject +
                "}";
    }
}
