package unnamed;

import java.util.logging.Logger;

public abstract class LogProvider {
    public static Logger getLogger() {
        return Platform.logger;
    }
}
