package se.zalrenex.bilweb.api;

/**
 * Addresses of images on the image service, scaled to one of the sizes the screens use.
 */
public class BWImage {

    public enum BWImageSize {
        Size100x75(100, 75), Size210x105(210, 105), Size400x300(400, 300);

        private final int width, height;

        BWImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * For example "car.png" at Size100x75, cropped, gives "<image base url>?u=car.png&w=100&h=75&c=1".
     */
    public static String urlForSource(String source, BWImageSize size, boolean crop) {
        return BWImageBaseUrl.getImageBaseUrl() + "?u=" + source + "&w=" + size.width + "&h=" + size.height
                + "&c=" + (crop ? 1 : 0);
    }
}
