package app.listener;

/**
 * Callback interface used to report the files that the user has selected.
 */
public interface Callback {

    /**
     * This method gets called when files are selected.
     *
     * @param files Array of strings where each item is a selected file path.
     */
    void onFilesSelected(String[] files);

    /**
     * This method gets called when an error occurs.
     *
     * @param message Error message.
     */
    void onError(String message);

    /**
     * This method gets called on completion.
     */
    void onComplete();
}
