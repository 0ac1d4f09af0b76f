/*
 * Holds the package name, label and version name read from an APK archive, handing the path
 * argument to the NamedItem constructor.
 */
package unnamed;

public final class ApkInfo extends NamedItem {

    public String packageName;
    public String label;
    public String versionName;

    public ApkInfo(String filepath, String packageName, String label, int versionCode, String versionName) {
        super(filepath);
        this.packageName = packageName;
        this.label = label;
        this.versionName = versionName;
    }
}
