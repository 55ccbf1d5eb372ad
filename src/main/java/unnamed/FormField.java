package unnamed;

/**
 * Serializer features.
 */
public enum FormField {
    WriteNullNumberAsZero
}
