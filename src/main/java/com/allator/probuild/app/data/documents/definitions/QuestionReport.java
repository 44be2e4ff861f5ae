package com.allator.probuild.app.data.documents.definitions;

import androidx.annotation.Keep;

/**
 * Report settings of a question's configuration.
 */
@Keep
public class QuestionReport {
}
