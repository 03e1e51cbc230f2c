// Stand-in for GalleryFinal PauseOnScrollListener: the type of the optional scroll listener (the app passes null).
package cn.finalteam.galleryfinal;

public abstract class PauseOnScrollListener {
}
