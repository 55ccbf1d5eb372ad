/*
 * Declares five priority constants; their ordinals run from IMMEDIATE at 0 to priority at 4.
 */
package unnamed;

public enum Priority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW,
    priority;

    Priority() {
    }
}
