package lannebex.mercurio.basesupport;

/**
 * Listener for file download completion
 */
public interface IFileDownloadListener {
    /**
     * Called when file download is complete
     * @param downloadId The download ID
     * @param filePath The path of the downloaded file
     */
    void onDownloadComplete(long downloadId, String filePath);
}
