package cn.pelletor.studio.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor needs one AppGlideModule subclass, annotated with @GlideModule, to
 * generate the app's Glide API.
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule {
}
