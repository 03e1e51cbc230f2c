// Stand-in for GalleryFinal PhotoInfo: one picked or taken photo.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

	private final String photoPath;

	public PhotoInfo(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoPath() {
		return photoPath;
	}
}
