/*
 * Mutable text record for one media entry, holding a name, size, type, date, uri, path and title,
 * each read and written through a plain getter and setter. All values, including size and date,
 * are kept as strings, so any number or date parsing happens in callers.
 */
package cn.pelletor.studio.data;

public class MediaItem {
    private String name;
    /**
     * Kept as text exactly as given; nothing here checks that it is numeric.
     */
    private String size;
    private String type;
    private String date;
    private String uri;

    private String path;

    private String title;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    // The value is not stored.
    public void setUnusedLabel(String value) {
    }

    // The value is not stored.
    public void setUnusedDetail(String value) {
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
