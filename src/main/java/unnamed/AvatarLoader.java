package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.belvilor.android.framework.store.model.Video;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

/**
 * Image loading over Universal Image Loader, with memory and disk caches. The loader is set up on
 * first use. Images that fail or have no address show the given default, else the one set by
 * setDefaultImage.
 */
public class AvatarLoader {

    private static final String DRAWABLE_SCHEME = "drawable://";

    private static AvatarLoader instance;
    private static int defaultImage;
    private static DisplayImageOptions defaultOptions;

    public static synchronized AvatarLoader getInstance() {
        if (instance == null) {
            instance = new AvatarLoader();
        }
        return instance;
    }

    public void clearMemory() {
        getLoader().clearMemoryCache();
    }

    private static ImageLoader getLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            synchronized (AvatarLoader.class) {
                if (!loader.isInited()) {
                    Context context = ContextUtils.getContext();
                    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                            .diskCache(new UnlimitedDiskCache(new File(ApkInstaller.getImagesDir()), null, new Md5FileNameGenerator()))
                            .defaultDisplayImageOptions(getOptions(0))
                            .build();
                    loader.init(config);
                }
            }
        }
        return loader;
    }

    private static synchronized DisplayImageOptions getOptions(int defRes) {
        if (defRes == 0) {
            if (defaultOptions == null) {
                defaultOptions = buildOptions(defaultImage);
            }
            return defaultOptions;
        }
        return buildOptions(defRes);
    }

    private static DisplayImageOptions buildOptions(int defRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
        if (defRes != 0) {
            builder.showImageOnLoading(defRes).showImageForEmptyUri(defRes).showImageOnFail(defRes);
        }
        return builder.build();
    }

    public static synchronized void setDefaultImage(int resId) {
        defaultImage = resId;
        defaultOptions = null;
    }

    /**
     * True while the loader is not set up, so a resource is better set on the view at once.
     */
    public static boolean isDirectLoad() {
        return !ImageLoader.getInstance().isInited();
    }

    public static void display(String url, ImageView imageView, int defRes) {
        if (imageView == null) {
            return;
        }
        getLoader().displayImage(url == null ? "" : url, imageView, getOptions(defRes));
    }

    public static void display(String url, ImageView imageView) {
        display(url, imageView, 0);
    }

    public static void load(String url, ImageView imageView) {
        display(url, imageView, 0);
    }

    public static void load(String url, ImageView imageView, int defRes) {
        display(url, imageView, defRes);
    }

    public static void loadImage(String url, ImageView imageView) {
        display(url, imageView, 0);
    }

    public static void loadImage(String url, ImageView imageView, int defRes) {
        display(url, imageView, defRes);
    }

    public static void loadAvatar(String url, ImageView imageView) {
        display(url, imageView, 0);
    }

    public static void loadAvatar(String url, ImageView imageView, int defRes) {
        display(url, imageView, defRes);
    }

    public static void loadUrl(String url, ImageView imageView, int defRes) {
        display(url, imageView, defRes);
    }

    public static void loadVideoImg(Video video, ImageView imageView) {
        display(video == null ? null : video.imgUrl, imageView, 0);
    }

    /**
     * Fetches the image into the caches without a view; the listener, if any, gets the result.
     */
    public static void load(String url, ImageLoadingListener listener) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        getLoader().loadImage(url, getOptions(0), listener);
    }

    public static void loadImage(String url, ImageLoadingListener listener) {
        load(url, listener);
    }

    /**
     * Decodes the resource once and keeps it in the memory cache.
     */
    public static void load(int resId) {
        getLoader().loadImage(DRAWABLE_SCHEME + resId, getOptions(0), null);
    }

    /**
     * Bitmap resources go through the memory cache; a resource the loader cannot decode, such as
     * a shape or selector, is set on the view directly.
     */
    public static void loadResource(final int resId, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        getLoader().displayImage(DRAWABLE_SCHEME + resId, imageView, getOptions(0), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(resId);
                }
            }
        });
    }

    public static void load(int resId, ImageView imageView) {
        loadResource(resId, imageView);
    }

    public static void loadImage(int resId, ImageView imageView) {
        loadResource(resId, imageView);
    }

    public static void displayDrawable(int resId, ImageView imageView) {
        loadResource(resId, imageView);
    }

    /**
     * Loads the image, from the caches or the network, on the calling thread. Null on failure.
     */
    public static Bitmap loadBitmap(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        try {
            return getLoader().loadImageSync(url, getOptions(0));
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * The image from the memory cache, else decoded from the disk cache; null when in neither.
     */
    public static Bitmap getCachedBitmap(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        ImageLoader loader = getLoader();
        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
        if (bitmaps != null && !bitmaps.isEmpty()) {
            return bitmaps.get(0);
        }
        File file = DiskCacheUtils.findInCache(url, loader.getDiskCache());
        if (file != null && file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    /**
     * A file name for the key: the hex MD5 of it.
     */
    public static String hashKeyForDisk(String key) {
        return AdUtils.md5(key);
    }
}
