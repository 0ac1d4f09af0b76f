package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * 只留下图片文件
 */
public final class MediaFileFilter implements FileFilter {

    @Override
    public final boolean accept(File file) {
        return file.isFile() && MediaFileUtils.isImageFile(file.getName());
    }
}
