package files;

import java.util.Map;

public interface MapConverter {
    /**
     * Returns a raw Map, so key and value types are not fixed.
     */
    Map toMap(Object value);
}
