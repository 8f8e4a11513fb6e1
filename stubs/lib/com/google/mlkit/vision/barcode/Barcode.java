// Stand-in for ML Kit barcode scanning (its native library cannot load here); decoding is handed to ZXing: one barcode read: its value, value type and, for a link, the URL.
package com.google.mlkit.vision.barcode;

public class Barcode {
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;

    public static class UrlBookmark {
        private final String url;

        UrlBookmark(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String rawValue;
    private final String displayValue;
    private final int valueType;
    private final UrlBookmark url;

    Barcode(String rawValue, String displayValue, int valueType, UrlBookmark url) {
        this.rawValue = rawValue;
        this.displayValue = displayValue;
        this.valueType = valueType;
        this.url = url;
    }

    public String getRawValue() {
        return rawValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public int getValueType() {
        return valueType;
    }

    public UrlBookmark getUrl() {
        return url;
    }
}
