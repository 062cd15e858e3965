/*
 * Stand-in for ZBar's Java API (net.sourceforge.zbar), whose native libraries are built for
 * Android devices only: the members QRScannerActivity uses, decoding through ZXing.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;

/** The codes found by the last scan. */
public class SymbolSet extends ArrayList<Symbol> {
}
