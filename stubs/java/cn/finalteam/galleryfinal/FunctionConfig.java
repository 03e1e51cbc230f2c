// Stand-in for GalleryFinal FunctionConfig: picker options (max photos per pick, preselected paths).
package cn.finalteam.galleryfinal;

import java.util.ArrayList;

public class FunctionConfig {

	final int mutiSelectMaxSize;
	final ArrayList<String> selected;

	private FunctionConfig(Builder b) {
		mutiSelectMaxSize = b.mutiSelectMaxSize;
		selected = b.selected;
	}

	public static class Builder {
		private int mutiSelectMaxSize = 9;
		private ArrayList<String> selected = new ArrayList<String>();

		public Builder setMutiSelectMaxSize(int maxSize) {
			mutiSelectMaxSize = maxSize;
			return this;
		}

		// No picker screen: camera and preview buttons do not exist here.
		public Builder setEnableCamera(boolean enable) {
			return this;
		}

		public Builder setEnablePreview(boolean enable) {
			return this;
		}

		public Builder setSelected(ArrayList<String> paths) {
			selected = paths == null ? new ArrayList<String>() : new ArrayList<String>(paths);
			return this;
		}

		public FunctionConfig build() {
			return new FunctionConfig(this);
		}
	}
}
