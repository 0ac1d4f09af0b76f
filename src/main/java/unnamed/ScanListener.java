/*
 * Callbacks invoked on DirectoryScanner's thread: once for each folder that ends up with entries,
 * then once when a scan completes without being interrupted.
 */
package unnamed;

public interface ScanListener {

    public void onFolderScanned(CityNode entry);

    public void onScanFinished(ProvinceNode result);

}
