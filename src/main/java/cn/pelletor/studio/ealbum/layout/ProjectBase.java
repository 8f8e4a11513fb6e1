/*
 * Base holder for a project's name, description, page count, visibility, lock, subtitle and text
 * style; AlbumSettings extends it.
 */
package cn.pelletor.studio.ealbum.layout;

public class ProjectBase  {
    private String name;
    private String description;
    private int pageCount;
    private boolean visible;
    private boolean locked;
    private String subtitle;
    private TextStyle style;

    /**
     * Package-private, so only classes in this package can call it, directly or from a subclass
     * constructor; the fields start null, zero and false.
     */
    ProjectBase() { }

    public int getPageCount() {
        return pageCount;
    }
    public String getName() {
        return name;
    }
    public String getDescription() {
        return description;
    }
    public String getSubtitle() {
        return subtitle;
    }

    public TextStyle getStyle() {
        return style;
    }
    public boolean getVisible(){ return visible; }
    public boolean getLocked(){ return locked; }

    public void setPageCount(int count) {
        this.pageCount = count;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setLocked(boolean locked) { this.locked = locked; }

}
