/*
 * Error type derived from FacebookException, created with or without a message.
 */
package unnamed;

import com.facebook.FacebookException;

public class ServiceException extends FacebookException {
  static final long serialVersionUID = 1L;

  public ServiceException() {
    super();
  }

  public ServiceException(String message) {
    super(message);
  }
}
