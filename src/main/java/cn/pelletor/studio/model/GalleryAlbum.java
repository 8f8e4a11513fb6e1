/*
 * An album value made of an id, a name, a cover URI and the album's photo list. Kotlin-style
 * checks keep the string and list fields non-null. equals and hashCode are value-based over all
 * four fields. The no-argument constructor goes through the mask constructor to fill in defaults.
 */
package cn.pelletor.studio.model;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GalleryAlbum {
    private String albumName;
    private int albumId;
    private String coverUri;
    private ArrayList<Photo> photos;

    public GalleryAlbum() {
        // Mask 15 sets bits 1, 2, 4 and 8, so every argument takes its default: id 0, name and
        // coverUri "", and a new empty photo list.
        this(0, null, null, null, 15, null);
    }

    /**
     * checkNotNullParameter throws for a null name, cover URI or list. The list is kept by
     * reference, not copied.
     */
    public GalleryAlbum(int id, String name, String coverUri, ArrayList<Photo> albumPhotos) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(coverUri, "coverUri");
        Intrinsics.checkNotNullParameter(albumPhotos, "albumPhotos");
        this.albumId = id;
        this.albumName = name;
        this.coverUri = coverUri;
        this.photos = albumPhotos;
    }

    public final ArrayList<Photo> getPhotos() {
        return this.photos;
    }

    public final int getAlbumId() {
        return this.albumId;
    }

    // Default-arguments constructor: each set bit in the mask selects the default value
    public GalleryAlbum(int id, String name, String coverUri, ArrayList albumPhotos, int mask, DefaultConstructorMarker marker) {
        // For example, mask 6 (bits 2 and 4) keeps the given id and list but uses "" for the name
        // and the cover URI.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? "" : name, (mask & 4) != 0 ? "" : coverUri, (mask & 8) != 0 ? new ArrayList() : albumPhotos);
    }

    public final String getAlbumName() {
        return this.albumName;
    }

    public final void setCoverUri(String coverUri) {
        Intrinsics.checkNotNullParameter(coverUri, "<set-?>");
        this.coverUri = coverUri;
    }

    public final void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /**
     * Albums are equal when the id, name, cover URI and photo lists match. The lists are compared
     * element by element through Photo.equals, which Photo doesn't override, so photos match only
     * when they are the same objects.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof GalleryAlbum) {
                GalleryAlbum that = (GalleryAlbum)other;
                if (this.albumId == that.albumId && Intrinsics.areEqual(this.albumName, that.albumName) && Intrinsics.areEqual(this.coverUri, that.coverUri) && Intrinsics.areEqual(this.photos, that.photos)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final void setAlbumName(String albumName) {
        Intrinsics.checkNotNullParameter(albumName, "<set-?>");
        this.albumName = albumName;
    }

    /**
     * Computes ((id*31 + hash(name))*31 + hash(coverUri))*31 + hash(photos), with null counting as
     * 0. Changing any of these fields or the list's contents changes the hash of an album already
     * stored in a hash-based collection.
     */
    public int hashCode() {
        int idHash = this.albumId * 31;
        String text = this.albumName;
        int photosHash = 0;
        int result;
        if (text != null) {
            result = text.hashCode();
        } else {
            result = 0;
        }

        result = (idHash + result) * 31;
        text = this.coverUri;
        if (text != null) {
            result += text.hashCode();
        } else {
            result += 0;
        }

        result = result * 31;
        ArrayList<Photo> photoList = this.photos;
        if (photoList != null) {
            photosHash = photoList.hashCode();
        }

        return result + photosHash;
    }

    /**
     * The text uses the labels id, name, coverUri and albumPhotos rather than the field names.
     */
    public String toString() {
        return "GalleryAlbums(id=" + this.albumId + ", name=" + this.albumName + ", coverUri=" + this.coverUri + ", albumPhotos=" + this.photos + ")";
    }
}
