// Stand-in for the Facebook SDK's com.facebook.FacebookException (not served by any registry).
package com.facebook;

public class FacebookException extends RuntimeException {
    static final long serialVersionUID = 1L;

    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }
}
