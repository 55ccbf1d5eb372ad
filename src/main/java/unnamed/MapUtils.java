package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapUtils {
    public static Map copyOf(Map map) {
        return new LinkedHashMap(map);
    }
}
