/*
 * Holds one banner's image source string, which starts empty rather than null.
 */
package com.braviro.radida.bean;

public class BannerListBean {

    private String bannerImg = "";

    public String getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }
}
