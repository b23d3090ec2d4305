/*
 * Holds the images for one photo category of a listing, with the category fixed at construction by
 * one of the type constants. Each image is stored as an ImageModel carrying its absolute file path
 * and a synced flag. addImage(File) records an unsynced image, while Property.update passes true
 * for files already in the download cache. removeImage drops an entry and deletes its file from
 * disk. getImageList returns the live list, so callers' changes alter the model itself.
 */
package net.brisavel.app.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import net.brisavel.app.utils.FileUtils;

public class SubPropertyTypeModel implements Serializable {
    //0 :House exterior , 1 :Bedroom /Bath, 2:Kitchen/living, 3: Outdoor living
    public static final int TYPE_HOUSE_EXTERIOR = 0;
    public static final int TYPE_BEDROOM_BATH = 1;
    public static final int TYPE_KITCHEN = 2;
    public static final int TYPE_OUTDOOR_LIVING = 3;

    private final int type;
    private ArrayList<ImageModel> imageList = new ArrayList<ImageModel>();

    /**
     * The type is stored as given; any int is accepted, not only the four constants.
     */
    public SubPropertyTypeModel(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public ArrayList<ImageModel> getImageList() {
        return imageList;
    }

    public void addImage(File file) {
        addImage(file, false);
    }

    public void addImage(File file, boolean isSavedOnCloud) {
        ImageModel model = new ImageModel();
        model.setSync(isSavedOnCloud);
        model.setFilePath(file.getAbsolutePath());
        imageList.add(model);
    }

    /**
     * The file is deleted even when the model was not in this list.
     */
    public void removeImage(ImageModel model) {
        imageList.remove(model);
        FileUtils.deleteFile(new File(model.getFilePath()));
    }
}
