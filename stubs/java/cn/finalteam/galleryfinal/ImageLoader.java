// Stand-in for GalleryFinal ImageLoader: the interface the app implements to draw picker thumbnails.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

import cn.finalteam.galleryfinal.widget.GFImageView;

public interface ImageLoader extends Serializable {

	void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

	void clearMemoryCache();
}
