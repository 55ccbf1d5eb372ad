package unnamed;

/**
 * Settings the app managers are made with.
 */
public class ManagerConfig {
}
