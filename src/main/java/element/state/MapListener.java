package element.state;

import java.util.Map;

public interface MapListener {


    /**
     * Receives a raw Map, so key and value types are not fixed.
     */
    void onMap(Map map);

}
