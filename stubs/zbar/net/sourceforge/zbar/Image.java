/*
 * Stand-in for ZBar's Java API (net.sourceforge.zbar), whose native libraries are built for
 * Android devices only: the members QRScannerActivity uses, decoding through ZXing.
 */
package net.sourceforge.zbar;

/** A greyscale ("Y800") frame: one byte a pixel, row by row; bytes past width * height are left alone. */
public class Image {
    final int width;
    final int height;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
