package pl.melrito.railsmobile.coreprovider.interfaces;

/**
 * Told of the item chosen in a spinner.
 */
public interface ISpinnerWatcher<T> {
    /**
     * Receives the chosen item itself, not its position in the spinner.
     */
    void onItemSelected(T item);
}
