/*
 * Lists the four outcomes of a network call: success or one of three kinds of failure.
 */
package unnamed;

public enum NetworkStatus {

    SUCCESS,

    SERVER_ERROR,

    NO_CONNECTIVITY,

    UNKNOWN_ERROR;

    NetworkStatus()
    {
    }
}
