/*
 * Generic converter turning a value of type T into a raw Map.
 */
package files;

import java.util.Map;

public interface MapConverter<T> {
    Map toMap(T value);
}
