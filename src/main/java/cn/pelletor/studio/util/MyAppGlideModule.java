package cn.pelletor.studio.util;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor needs one AppGlideModule subclass to generate the app's Glide API.
 */
public class MyAppGlideModule extends AppGlideModule {
}
