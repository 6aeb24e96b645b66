/*
 * Groups a full URL with one slot for each resource kind: patient, profile, biomarker, panel,
 * specimen and report. All are set once in the constructor and read through getters. The class
 * does not enforce how many slots are filled, so a reader has to test each getter for null to
 * learn which resources are present.
 */
package ai.brarozo.medicuscore;

public final class FHIRResource {
    final String mFullUrl;

    final FHIRPatient mFhirPatient;

    final FHIRPatientProfile mFhirPatientProfile;

    final FHIRBiomarker mFhirBiomarker;

    final FHIRPanel mFhirPanel;

    final FHIRSpecimen mFhirSpecimen;

    final FHIRReport mFhirReport;

    /**
     * Arguments are stored as given with no null or consistency check, so a resource can be built
     * with every slot null or with several set.
     */
    public FHIRResource(
            String fullUrl,
            FHIRPatient fhirPatient,
            FHIRPatientProfile fhirPatientProfile,
            FHIRBiomarker fhirBiomarker,
            FHIRPanel fhirPanel,
            FHIRSpecimen fhirSpecimen,
            FHIRReport fhirReport) {
        this.mFullUrl = fullUrl;
        this.mFhirPatient = fhirPatient;
        this.mFhirPatientProfile = fhirPatientProfile;
        this.mFhirBiomarker = fhirBiomarker;
        this.mFhirPanel = fhirPanel;
        this.mFhirSpecimen = fhirSpecimen;
        this.mFhirReport = fhirReport;
    }

    public String getFullUrl() {
        return mFullUrl;
    }

    public FHIRPatient getFhirPatient() {
        return mFhirPatient;
    }

    public FHIRPatientProfile getFhirPatientProfile() {
        return mFhirPatientProfile;
    }

    public FHIRBiomarker getFhirBiomarker() {
        return mFhirBiomarker;
    }

    public FHIRPanel getFhirPanel() {
        return mFhirPanel;
    }

    public FHIRSpecimen getFhirSpecimen() {
        return mFhirSpecimen;
    }

    public FHIRReport getFhirReport() {
        return mFhirReport;
    }

    /**
     * Calls toString on every non-null slot, so the text nests each contained resource in full;
     * null slots print as null.
     */
    @Override
    public String toString() {
        return "FHIRResource{" +
                "mFullUrl=" + mFullUrl +
                "," +
                "mFhirPatient=" + mFhirPatient +
                "," +
                "mFhirPatientProfile=" + mFhirPatientProfile +
                "," +
                "mFhirBiomarker=" + mFhirBiomarker +
                "," +
                "mFhirPanel=" + mFhirPanel +
                "," +
                "mFhirSpecimen=" + mFhirSpecimen +
                "," +
                "mFhirReport=" + mFhirReport +
                "}";
    }
}
