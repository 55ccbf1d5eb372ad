package unnamed;

/**
 * REST client the converter factories serve.
 */
public class ApiClient {
}
