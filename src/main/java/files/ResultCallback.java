/*
 * Single-method callback that receives an ActiveFileStatus through onResult.
 */
package files;

import com.allator.probuild.barestorage.ActiveFileStatus;

public interface ResultCallback {

    void onResult(ActiveFileStatus status);
}
