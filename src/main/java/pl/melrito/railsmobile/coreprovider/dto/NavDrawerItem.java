package pl.melrito.railsmobile.coreprovider.dto;

/**
 * One side menu entry: its label and its icon (a drawable or mipmap id).
 */
public class NavDrawerItem {
    private String title;
    private int image;

    /**
     * The image id is kept as given and is not checked against the resources.
     */
    public NavDrawerItem(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
