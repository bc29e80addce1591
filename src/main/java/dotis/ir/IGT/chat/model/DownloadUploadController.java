package dotis.ir.IGT.chat.model;

/**
 * Tells a screen which list row changed after a download or an upload, so it can redraw it.
 */
public class DownloadUploadController {
    private int position;
    private boolean changed;

    public DownloadUploadController(int position, boolean changed) {
        this.position = position;
        this.changed = changed;
    }

    public int getPosition() {
        return position;
    }
}
