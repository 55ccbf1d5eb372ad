package unnamed;

/**
 * Enum with two constants, PROTO2 and PROTO3, in that order.
 */
public enum ProtoVersion {

    PROTO2,

    PROTO3;
}
