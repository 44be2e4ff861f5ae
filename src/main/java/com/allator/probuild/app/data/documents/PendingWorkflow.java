/*
 * Pairs a user key with a set of file paths. Both start null, and the set is stored as passed, not
 * copied.
 */
package com.allator.probuild.app.data.documents;

import java.util.Set;

public class PendingWorkflow {
	private Set<String> filePaths;
	private String userKey;

	public Set<String> getFilePaths() {
		return filePaths;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setFilePaths(Set<String> filePaths) {
		this.filePaths = filePaths;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
}
