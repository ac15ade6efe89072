/*
 * Configures the app-wide Glide image loader. It sets a size-capped disk cache in the app cache
 * directory, memory and bitmap-pool caches sized above Glide's calculated defaults, and default
 * placeholder and error images. It also sends network image downloads through the shared
 * EasyConfig OkHttp client. Glide calls applyOptions and registerComponents itself. Manifest
 * parsing is turned off, so this module supplies the whole configuration.
 */
package com.veltaren.phone.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.http.EasyConfig;
import com.veltaren.phone.R;

import java.io.File;
import java.io.InputStream;

/**
 * @desc : 加载图片模块配置
 */
@GlideModule
public final class GlideConfig extends AppGlideModule {

    /**
     * Disk cache cap in bytes: 500 × 1024 × 1024 = 524,288,000.
     */
    private static final int diskCacheSize = 500 * 1024 * 1024;

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        //  内部缓存目录 /data/data/包名/cache/glide
        File cacheFile = new File(context.getCacheDir(), "glide");

        // A plain file named glide would stop mkdirs from creating the cache directory, so it is
        // deleted first.
        if (cacheFile.exists() && cacheFile.isFile()) {
            cacheFile.delete();
        }
        if(!cacheFile.exists()){
            cacheFile.mkdirs();
        }

        //  磁盘缓存
        builder.setDiskCache(()-> DiskLruCacheWrapper.create(cacheFile,diskCacheSize));

        // The calculator derives Glide's default memory-cache and bitmap-pool sizes from the
        // device's memory and screen.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // Both caches are set 20% above the defaults and truncated to int; for example, a default
        // of 10,000,000 bytes becomes 12,000,000.
        int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);

        //  内存缓存
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        //  缓存池
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
        //  默认加载图片
        builder.setDefaultRequestOptions(new RequestOptions()
                .placeholder(R.drawable.image_loading_ic).error(R.drawable.image_error_ic));
    }

    /**
     * Replacing the GlideUrl-to-InputStream loader makes every network image go through the OkHttp
     * client that EasyConfig holds, so it shares that client's settings.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        //  为网络图片注册自定义的加载器
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(EasyConfig.getInstance().getClient()));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // 是否解析清单文件
        return false;
    }
}
