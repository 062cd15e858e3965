/*
 * Stand-in for ZBar's Java API (net.sourceforge.zbar), whose native libraries are built for
 * Android devices only: the members QRScannerActivity uses, decoding through ZXing.
 */
package net.sourceforge.zbar;

/** The scanner's settings. */
public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
