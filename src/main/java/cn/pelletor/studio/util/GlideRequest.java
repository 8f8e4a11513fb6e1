/*
 * Narrows the return type of RequestBuilder's chaining methods to GlideRequest, so a chain started
 * from GlideRequests keeps this type through every option call. Each override delegates to the
 * superclass and casts what it returns, except lock, which returns this directly. The casts rely
 * on the superclass returning either this builder or a copy of it, which keeps the GlideRequest
 * runtime class. Instances are created by GlideRequests.as, which passes its own Glide instance,
 * request manager and context.
 */
package cn.pelletor.studio.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;

public class GlideRequest<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Package-private, so instances come from GlideRequests.as in this package rather than from
   * outside code.
   */
  GlideRequest(Glide glide, com.bumptech.glide.RequestManager requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
    // RequestBuilder keeps the Glide instance, owning manager and context for when the request is
    // built and started.
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public GlideRequest<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
    // Replaces any listener set earlier in the chain rather than adding another one.
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  @Override
  public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
    // Merges the given options into this builder's own options; the cast keeps the chain typed as
    // GlideRequest.
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  @Override
  public GlideRequest<TranscodeType> autoClone() {
    // After autoClone, a change on a locked builder works on a copy instead of failing.
    return (GlideRequest<TranscodeType>) super.autoClone();
  }

  @Override
  public GlideRequest<TranscodeType> centerCrop() {
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  @Override
  public GlideRequest<TranscodeType> clone() {
    // The copy has the same runtime class as this builder, which is what makes the cast valid.
    return (GlideRequest<TranscodeType>) super.clone();
  }

  @Override
  public GlideRequest<TranscodeType> decode(Class<?> decodeClass) {
    return (GlideRequest<TranscodeType>) super.decode(decodeClass);
  }

  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  public GlideRequest<TranscodeType> dontTransform() {
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }

  @Override
  public GlideRequest<TranscodeType> downsample(
      com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
    return (GlideRequest<TranscodeType>) super.downsample(downsampleStrategy);
  }

  @Override
  public GlideRequest<TranscodeType> error(int resourceId) {
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }

  @Override
  public GlideRequest<TranscodeType> format(DecodeFormat format) {
    return (GlideRequest<TranscodeType>) super.format(format);
  }

  @Override
  public GlideRequest<TranscodeType> load(Integer resourceId) {
    // The four load overloads differ only in model type; each sets the model on this builder and
    // returns it cast.
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @Override
  public GlideRequest<TranscodeType> load(Object model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  public GlideRequest<TranscodeType> load(String model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  public GlideRequest<TranscodeType> load(byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  public GlideRequest<TranscodeType> lock() {
    super.lock();
    // super.lock() is called only for its effect, and this is returned so the chain continues on
    // the same locked instance.
    return this;
  }

  @Override
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  @Override
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  @Override
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }

  @Override
  public GlideRequest<TranscodeType> override(int overrideWidth) {
    // A single value is used as both width and height.
    return (GlideRequest<TranscodeType>) super.override(overrideWidth);
  }

  @Override
  public GlideRequest<TranscodeType> override(int overrideWidth,
      int overrideHeight) {
    return (GlideRequest<TranscodeType>) super.override(overrideWidth, overrideHeight);
  }

  @Override
  public GlideRequest<TranscodeType> placeholder(int resourceId) {
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  @Override
  public GlideRequest<TranscodeType> priority(
      com.bumptech.glide.Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  @Override
  public <Y> GlideRequest<TranscodeType> set(
      com.bumptech.glide.load.Option<Y> option, Y value) {
    return (GlideRequest<TranscodeType>) super.set(option, value);
  }

  @Override
  public GlideRequest<TranscodeType> signature(
      com.bumptech.glide.load.Key key) {
    return (GlideRequest<TranscodeType>) super.signature(key);
  }

  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(
      float sizeMultiplier) {
    // Glide accepts only multipliers from 0 to 1 and rejects others.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
  }

  @Override
  public GlideRequest<TranscodeType> thumbnail(
      com.bumptech.glide.RequestBuilder<TranscodeType> thumbnailRequest) {
    // The thumbnail request must produce the same TranscodeType as this request, as the signature
    // demands.
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
  }

  @Override
  public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation) {
    // Only a Bitmap transformation is accepted by this overload.
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  @Override
  public GlideRequest<TranscodeType> transition(
      com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  @Override
  public GlideRequest<TranscodeType> useAnimationPool(boolean isTransitionEnabled) {
    return (GlideRequest<TranscodeType>) super.useAnimationPool(isTransitionEnabled);
  }
}
