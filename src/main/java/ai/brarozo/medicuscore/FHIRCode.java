package ai.brarozo.medicuscore;

/*
 * A holder of an HL7 FHIR coded concept.
 *
 */
public final class FHIRCode {
}
