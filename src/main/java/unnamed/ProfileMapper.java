package unnamed;

/**
 * The message for a failed serial activation: the result code (the reply's detail number, -1 for
 * no reply, -3 for an HTTP error) to a string resource.
 */
public class ProfileMapper {

    public static int getErrorMessageRes(int code) {
        if (code == -1 || code == -3) {
            return StringResourceIds.network_error;
        } else if (code == 2) {
            return StringResourceIds.serial_not_exist;
        } else if (code == 3) {
            return StringResourceIds.serial_invalid;
        } else if (code == 4) {
            return StringResourceIds.serial_expire_error;
        } else if (code == 5) {
            return StringResourceIds.serial_limit_error;
        } else if (code == 6) {
            return StringResourceIds.serial_security_version_error;
        }
        return StringResourceIds.serial_auth_error;
    }
}
