/*
 * Stand-in for ZBar's Java API (net.sourceforge.zbar), whose native libraries are built for
 * Android devices only: the members QRScannerActivity uses, decoding through ZXing.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

/** Finds every code that ZXing reads in a frame, several at once. */
public class ImageScanner {

    private SymbolSet mResults = new SymbolSet();

    public void setConfig(int symbology, int config, int value) {
        // ZXing reads every line of the frame: the scan densities need no setting
    }

    /** Scans the frame and returns how many codes it holds. */
    public int scanImage(Image image) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data,
                image.width, image.height, 0, 0, image.width, image.height, false);
        mResults = new SymbolSet();
        try {
            Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)));
            for (Result result : results) {
                mResults.add(new Symbol(result.getText()));
            }
        } catch (NotFoundException e) {
            // no code in this frame
        }
        return mResults.size();
    }

    public SymbolSet getResults() {
        return mResults;
    }
}
