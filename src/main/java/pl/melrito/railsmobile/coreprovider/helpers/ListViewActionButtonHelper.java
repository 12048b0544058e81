package pl.melrito.railsmobile.coreprovider.helpers;

/**
 * How a list row's action button looks: shown or not, its background and its text. The button
 * opens the row's context menu, so it shows the "more" icon and no text.
 */
public class ListViewActionButtonHelper {
    private boolean buttonVisible;
    /**
     * There are no setters, so every instance has this icon and empty text. Only visibility
     * differs.
     */
    private int backgroundResource = android.R.drawable.ic_menu_more;
    private String buttonText = "";

    public ListViewActionButtonHelper(boolean buttonVisible) {
        this.buttonVisible = buttonVisible;
    }

    public boolean isButtonVisible() {
        return buttonVisible;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public String getButtonText() {
        return buttonText;
    }
}
