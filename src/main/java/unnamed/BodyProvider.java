/*
 * Declares a JAX-RS message body reader and writer that holds its settings: a UTF-8 charset, a
 * JSON mapper, empty form-field and path-parameter arrays, and no readable types.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;

public class BodyProvider
        implements MessageBodyReader, MessageBodyWriter {

    public Charset charset = StandardCharsets.UTF_8;
    public JsonMapper mapper = new JsonMapper();
    public FormField formFields[] = {};
    public BaseListItem pathParams[] = {};
    public Class readableTypes[] = null;

}
