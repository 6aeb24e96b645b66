package ai.brarozo.medicuscore;

/*
 * A holder of an HL7 FHIR patient resource.
 *
 */
public final class FHIRPatient {
}
