package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public final class PhotoCaptureTask implements Capture.Callback {

    public final File photoFile;

    public PhotoCaptureTask(final File file){
        photoFile = file;
    }

    @Override
    public final void onCaptureFinished(final Capture.Result result) {
        if (result.error == null) {
            final String sb2 = MathUtils.append(new StringBuilder(), AppContextHolder.get().rootDir, "/\u56fe\u7247/");
            final ThumbnailMaker thumbnailMaker = new ThumbnailMaker(AppContextHolder.get().context, null);
            final ArrayList<String> paths = new ArrayList<>();
            final String path = FileUtils.getCanonicalPathOrEmpty(this.photoFile);
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
            String str;
            if (thumbnailMaker.copyFiles(paths, sb2)) {
                str = "保存在:我的私盒/图片";
            } else {
                str = "拍照失败！";
            }
            Logger2.instance.log(str);
            FileUtils.deleteFile(this.photoFile);
        }
    }

    @Override
    public final void onError(final CaptureException error) {
        Logger2.instance.log(StringBuilderFactory.create("发生错误:").append(error.getLocalizedMessage()).toString());
    }
}
