/*
 * Bundles the documentation of one screen: an id, a view name, an Android Bitmap screenshot, the
 * root ViewContentDto of its element tree and a date. It only stores and returns these values; the
 * full element hierarchy is reached by walking childViews down from rootView.
 */
package pl.melrito.railsmobile.coreprovider.dto.document;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

public class ViewDocumentationDto implements Serializable {

    private String id;
    private String ViewName;
    private Bitmap screenshot;
    private ViewContentDto rootView;
    private Date docDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getViewName() {
        return ViewName;
    }

    /**
     * The parameter viewName differs from the field ViewName only in case, so the bare assignment
     * reaches the field.
     */
    public void setViewName(String viewName) {
        ViewName = viewName;
    }

    public Bitmap getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(Bitmap screenshot) {
        this.screenshot = screenshot;
    }

    public ViewContentDto getRootView() {
        return rootView;
    }

    public void setRootView(ViewContentDto rootView) {
        this.rootView = rootView;
    }

    public Date getDocDate() {
        return docDate;
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }
}
