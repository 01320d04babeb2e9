/*
 * Callback that tracks which file paths are selected and toggles them.
 */
package com.teltano.loochadroid.media;

public interface FileSelectionListener {
    public boolean isSelected(String file);
    public void toggleSelection(String file);
}
