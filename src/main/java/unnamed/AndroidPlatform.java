package unnamed;

/**
 * Platform of an Android runtime.
 */
public class AndroidPlatform extends Platform {
    public static Platform buildIfSupported() {
        return "Dalvik".equals(System.getProperty("java.vm.name")) ? new AndroidPlatform() : null;
    }
}
