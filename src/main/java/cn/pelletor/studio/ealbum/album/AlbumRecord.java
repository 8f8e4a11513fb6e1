/*
 * Plain data holder for one album's listing: where it is stored, its title and code, links to its
 * cover, icon and music, its template id, image count, description and price. Getters and setters
 * only copy values in and out, with no checks.
 */
package cn.pelletor.studio.ealbum.album;

public class AlbumRecord {
    /**
     * The fields are package-private, so code in this package can read and write them without the
     * accessors; the strings start null and the ints start at 0.
     */
    String folder;
    String title;
    String coverUrl;
    String code;
    String templateId;
    String musicUrl;
    int count;
    String iconUrl;
    String description;
    int price;


    public String getTitle() {return title;}

    public int getCount() {
        return count;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getFolder() {
        return folder;
    }

    public String getCode() {
        return code;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The parameter named cover sets coverUrl.
     */
    public void setCoverUrl(String cover) {
        this.coverUrl = cover;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
