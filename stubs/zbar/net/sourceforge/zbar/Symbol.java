/*
 * Stand-in for ZBar's Java API (net.sourceforge.zbar), whose native libraries are built for
 * Android devices only: the members QRScannerActivity uses, decoding through ZXing.
 */
package net.sourceforge.zbar;

/** One code found in a frame. */
public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
