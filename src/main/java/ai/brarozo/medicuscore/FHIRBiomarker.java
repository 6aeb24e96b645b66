package ai.brarozo.medicuscore;

/*
 * A holder of an HL7 FHIR biomarker observation.
 *
 */
public final class FHIRBiomarker {
}
