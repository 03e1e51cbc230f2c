// Stand-in for GalleryFinal ThemeConfig: the picker theme (only the default one).
package cn.finalteam.galleryfinal;

public class ThemeConfig {

	public static final ThemeConfig DEFAULT = new ThemeConfig();

	private ThemeConfig() {
	}
}
