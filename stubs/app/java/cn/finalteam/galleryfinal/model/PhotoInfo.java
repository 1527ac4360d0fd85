/*
 * Stand-in for GalleryFinal's PhotoInfo (the photo picker library, not served by any registry
 * reachable here): the path of one picked picture.
 */
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

    private String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
