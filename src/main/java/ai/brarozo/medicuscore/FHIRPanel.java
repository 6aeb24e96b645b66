package ai.brarozo.medicuscore;

/*
 * A holder of an HL7 FHIR panel of biomarkers.
 *
 */
public final class FHIRPanel {
}
