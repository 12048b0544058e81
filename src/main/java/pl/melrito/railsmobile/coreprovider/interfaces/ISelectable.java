package pl.melrito.railsmobile.coreprovider.interfaces;

/**
 * A part of a screen (a fragment, a picker) that gives back what the user chose in it.
 */
public interface ISelectable {
    /**
     * The caller casts the result to the type the screen works with.
     */
    Object getSelected();
}
