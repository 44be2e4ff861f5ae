/*
 * Pairs a file name with a generation string through plain getters and setters; @Keep keeps both
 * from being stripped or renamed when the app is shrunk.
 */
package com.allator.probuild.app.data;

import androidx.annotation.Keep;

@Keep
public class Resource {
    private String filename;
    private String generation;

    public String getFilename() {
        return filename;
    }

    public String getGeneration() {
        return generation;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setGeneration(String generation) {
        this.generation = generation;
    }

}
