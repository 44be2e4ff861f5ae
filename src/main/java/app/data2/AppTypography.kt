package app.data2

import androidx.compose.material3.Typography

/**
 * The typography that AppTheme hands to MaterialTheme for every color scheme: Material's
 * default text styles.
 */
object AppTypography {
    val typography: Typography = Typography()
}
