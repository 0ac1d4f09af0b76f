/*
 * Plain holder whose constructor copies all five arguments into public, non-final fields; it has
 * no other behavior.
 */
package unnamed;

/**
 * 主题使用情况上报的内容
 */
public final class ThemeInfo {
    public String name;
    public String url;
    public boolean setDefault;
    public boolean use;
    public long time;

    public ThemeInfo(String name, String url, boolean setDefault, boolean use, long time) {
        this.name = name;
        this.url = url;
        this.setDefault = setDefault;
        this.use = use;
        this.time = time;
    }
}
