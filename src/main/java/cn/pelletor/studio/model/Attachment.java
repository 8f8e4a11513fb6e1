/*
 * Holds one attached file's name, MIME type, path, size and optional raw bytes; startTime and
 * endTime are public and can change after construction.
 */
package cn.pelletor.studio.model;

public class Attachment {
    private String name;
    private String mimeType;
    private String path;
    public long startTime;
    public long endTime;
    private long size;

    private byte[] data;

    /**
     * The data array is stored by reference, so later changes the caller makes to it show through
     * getData.
     */
    public Attachment(String n, String mime, String p, String subPath, byte[] data, long size) {
        this.name = n;
        this.mimeType = mime;
        this.path = p;
        this.data = data;
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

    public void setReady(boolean ready) {
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }
}
