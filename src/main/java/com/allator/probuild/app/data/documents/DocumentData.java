package com.allator.probuild.app.data.documents;

import androidx.annotation.Keep;

import com.allator.probuild.app.data.documents.data.QuestionData;

import java.util.Map;

/**
 * Pairs a document's info with its elements keyed by string. The constructor allocates nothing, so
 * both stay null until set.
 */
@Keep
public class DocumentData {
	private Map<String, QuestionData> elements;
	private DocumentDataInfo info;

	public DocumentData() {

	}

    public Map<String, QuestionData> getElements() {
        return elements;
    }

    public DocumentDataInfo getInfo() {
        return info;
    }

	public void setElements(Map<String, QuestionData> elements) {
		this.elements = elements;
	}

	public void setInfo(DocumentDataInfo info) {
		this.info = info;
	}
}
