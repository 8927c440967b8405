/*
 * Maps a numeric style id to a new theme instance: id 1 gives the universe theme, and 0 or any
 * other value falls back to the wood theme.
 */
package com.zb.askfriendimage.style;

public class ImageStyleFactory {
    public static ImageStyle createImageStyleById(int styleId) {
        ImageStyle style = null;
        switch (styleId) {
            case 0:
                style = new WoodImageStyle();
                break;
            case 1:
                style = new UniverseImageStyle();
                break;
            default:
                style = new WoodImageStyle();
                break;
        }
        return style;
    }
}
