package app.adapter;

/**
 * Gets the artwork source of the tapped cell: a URL or a base64 data URI.
 */
public interface ArtworkListener {
    /**
     * Receives the artwork string as the cell holds it, so it must handle both forms.
     */
    void onArtworkClick(String artwork);
}
