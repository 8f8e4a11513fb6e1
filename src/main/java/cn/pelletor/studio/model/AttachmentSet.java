/*
 * A named group of attachments kept in a Vector, whose methods are synchronized.
 */
package cn.pelletor.studio.model;

import java.util.Vector;

public class AttachmentSet {
    private String name;
    private Vector<Attachment> attachments;

    public AttachmentSet(String n) {
        this.name = n;
    }

    public AttachmentSet(String n, Vector<Attachment> attachments) {
        this.name = n;
        this.attachments = attachments;
    }

    public String getName() {
        return name;
    }

    /**
     * The list is created on first use, so an instance from the one-argument constructor still
     * returns an empty list that callers add to directly.
     */
    public Vector<Attachment> getAttachments() {
        if (attachments == null) {
            attachments = new Vector<>();
        }
        return attachments;
    }
}
