package net.brisavel.app.model;

import java.io.Serializable;

/**
 * One picture of a listing: its local file, whether the server already has it, and whether it is
 * selected in the grid.
 */
public class ImageModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String filePath;
	private boolean sync;
	private boolean selected;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
