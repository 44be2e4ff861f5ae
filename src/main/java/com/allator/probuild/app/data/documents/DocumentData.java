/*
 * Pairs a map of element answers, keyed by string, with the document's info. Neither field gets a
 * default, so both stay null until set, unlike DocumentDataInfo, which creates its map.
 */
package com.allator.probuild.app.data.documents;

import androidx.annotation.Keep;

import app.answers.ElementAnswerData;

import java.util.Map;

@Keep
public class DocumentData {
	private Map<String, ElementAnswerData> elements;
	private DocumentDataInfo info;

	public DocumentData() {

	}

    public Map<String, ElementAnswerData> getElements() {
        return elements;
    }

    public DocumentDataInfo getInfo() {
        return info;
    }

	public void setElements(Map<String, ElementAnswerData> elements) {
		this.elements = elements;
	}

	public void setInfo(DocumentDataInfo info) {
		this.info = info;
	}
}
