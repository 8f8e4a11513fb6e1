/*
 * A serializable photo record that keeps an id, an image path and a folder. The long constructors
 * accept more values, such as order, flags and extra paths, and null-check the string ones, but
 * they store only these three fields. folder and imagePath start as "" and never become null
 * through the shown setters or constructors.
 */
package cn.pelletor.studio.model;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Photo implements Serializable {

    private int photoId;
    private String imagePath = "";
    private String folder = "";

    public final int getId() {
        return this.photoId;
    }

    public final void setId(int id) {
        this.photoId = id;
    }

    public final String getFolder() {
        return this.folder;
    }

    public final void setFolder(String folder) {
        // checkNotNullParameter throws on null, which keeps folder non-null; setImagePath does the
        // same for imagePath.
        Intrinsics.checkNotNullParameter(folder, "<set-?>");
        this.folder = folder;
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final void setImagePath(String imagePath) {
        Intrinsics.checkNotNullParameter(imagePath, "<set-?>");
        this.imagePath = imagePath;
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
    }

    public final void setOrder(int order) {
    }

    public final void setSelected(boolean selected) {
    }

    public Photo() {
        // Mask 1023 sets all ten bits, so every argument takes its default: 0 for the numbers, ""
        // for the strings, and false for the flags except isPlaceholder, which defaults to true.
        this(0, 0, null, null, false, false, false, null, null, null, 1023, null);
    }

    // Default-arguments constructor: each set bit in the mask selects the default value
    public Photo(int id, int order, String folder, String imagePath, boolean isSelected, boolean isPlaceholder, boolean isProduct, String croppedImagePath, String originalImagePath, String uploadedImageName, int mask, DefaultConstructorMarker marker) {
        // For example, mask 12 (bits 4 and 8) keeps the given id and order but replaces the folder
        // and the image path with "".
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? 0 : order, (mask & 4) != 0 ? "" : folder, (mask & 8) != 0 ? "" : imagePath, (mask & 16) != 0 ? false : isSelected, (mask & 32) != 0 ? true : isPlaceholder, (mask & 64) != 0 ? false : isProduct, (mask & 128) != 0 ? "" : croppedImagePath, (mask & 256) != 0 ? "" : originalImagePath, (mask & 512) != 0 ? "" : uploadedImageName);
    }

    /**
     * All five string arguments must be non-null or checkNotNullParameter throws, even the ones
     * that are not stored.
     */
    public Photo(int id, int order, String str_folder, String al_imagepath, boolean isSelected, boolean isPlaceholder, boolean isProduct, String cropped_image_path, String original_image_path, String uploaded_image_name) {
        Intrinsics.checkNotNullParameter(str_folder, "str_folder");
        Intrinsics.checkNotNullParameter(al_imagepath, "al_imagepath");
        Intrinsics.checkNotNullParameter(cropped_image_path, "cropped_image_path");
        Intrinsics.checkNotNullParameter(original_image_path, "original_image_path");
        Intrinsics.checkNotNullParameter(uploaded_image_name, "uploaded_image_name");
        this.photoId = id;
        this.folder = str_folder;
        this.imagePath = al_imagepath;
    }
}
