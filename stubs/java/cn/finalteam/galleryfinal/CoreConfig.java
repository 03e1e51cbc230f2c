// Stand-in for GalleryFinal CoreConfig: the picker set-up given to GalleryFinal.init (no picker screen, so only the options count).
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {

	final FunctionConfig functionConfig;

	private CoreConfig(FunctionConfig functionConfig) {
		this.functionConfig = functionConfig;
	}

	public static class Builder {
		private FunctionConfig functionConfig;

		public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
		}

		public Builder setFunctionConfig(FunctionConfig config) {
			functionConfig = config;
			return this;
		}

		public Builder setPauseOnScrollListener(PauseOnScrollListener listener) {
			return this;
		}

		public Builder setNoAnimcation(boolean noAnimcation) {
			return this;
		}

		public CoreConfig build() {
			return new CoreConfig(functionConfig);
		}
	}
}
