package pl.melrito.railsmobile.coreprovider.interfaces;

/**
 * A print job run by the print service: print() starts it, cancel() stops it, and getCount()
 * gives the id of its notification, which the notification's cancel action sends back.
 */
public interface IDocumentPrinter {
    /**
     * This value is the notification id, so two jobs with the same count share one notification.
     */
    int getCount();

    void print();

    void cancel();
}
