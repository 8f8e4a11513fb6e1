// Stand-in for ML Kit barcode scanning (its native library cannot load here); decoding is handed to ZXing: gives the scanner.
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
    public static BarcodeScanner getClient() {
        return new BarcodeScanner();
    }
}
