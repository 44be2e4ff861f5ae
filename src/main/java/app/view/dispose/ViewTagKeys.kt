package app.view.dispose

import com.allator.probuild.R

/**
 * View tag keys under which a view keeps its [DisposeHolder] and its flag.
 */
internal object ViewTagKeys {
    val holder: Int = R.id.dispose_holder_tag
    val flag: Int = R.id.dispose_flag_tag
}
