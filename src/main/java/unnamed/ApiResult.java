package unnamed;

/**
 * The result of a server call: code 1 is success, message the server text, data the payload.
 */
public class ApiResult {
    public int code;
    public String message = "";
    public Object data;
}
