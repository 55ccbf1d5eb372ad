package unnamed;

import java.nio.charset.Charset;

public abstract class bj0 {
    public static final Charset b = Charset.forName("UTF-8");
}
