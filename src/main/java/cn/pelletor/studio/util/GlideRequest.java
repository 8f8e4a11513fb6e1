package cn.pelletor.studio.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.c_2;
import com.bumptech.glide.load.b;
import com.bumptech.glide.load.m_2;
import com.bumptech.glide.s.a;

/**
 * Builder type whose chained calls keep returning GlideRequest instead of the library base type.
 * Each override only narrows the return type and delegates to super, so the behaviour stays that
 * of the base class.
 */
public class GlideRequest<TranscodeType> extends com.bumptech.glide.k_2<TranscodeType> implements Cloneable {
  /**
   * Package-private, so instances come from GlideRequests.d in this package rather than from
   * outside code.
   */
  GlideRequest(c_2 glide, com.bumptech.glide.l_2 requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Every cast below holds only while super returns this same object or another GlideRequest. Keep
   * it that way when adding overrides, or the cast throws ClassCastException at runtime.
   */
  @Override
  public GlideRequest<TranscodeType> r0(com.bumptech.glide.s.e_2<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.r0(requestListener);
  }

  @Override
  public GlideRequest<TranscodeType> b(a<?> requestOptions) {
    return (GlideRequest<TranscodeType>) super.b(requestOptions);
  }

  @Override
  public GlideRequest<TranscodeType> c() {
    return (GlideRequest<TranscodeType>) super.c();
  }

  @Override
  public GlideRequest<TranscodeType> d() {
    return (GlideRequest<TranscodeType>) super.d();
  }

  @Override
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }

  @Override
  public GlideRequest<TranscodeType> f(Class<?> decodeClass) {
    return (GlideRequest<TranscodeType>) super.f(decodeClass);
  }

  @Override
  public GlideRequest<TranscodeType> g(com.bumptech.glide.load.n.j_2 diskCacheStrategy) {
    return (GlideRequest<TranscodeType>) super.g(diskCacheStrategy);
  }

  @Override
  public GlideRequest<TranscodeType> i() {
    return (GlideRequest<TranscodeType>) super.i();
  }

  @Override
  public GlideRequest<TranscodeType> l(
      com.bumptech.glide.load.p.d.l_2 downsampleStrategy) {
    return (GlideRequest<TranscodeType>) super.l(downsampleStrategy);
  }

  @Override
  public GlideRequest<TranscodeType> m(int resourceId) {
    return (GlideRequest<TranscodeType>) super.m(resourceId);
  }

  @Override
  public GlideRequest<TranscodeType> n(b signature) {
    return (GlideRequest<TranscodeType>) super.n(signature);
  }

  @Override
  public GlideRequest<TranscodeType> G0(Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.G0(resourceId);
  }

  @Override
  public GlideRequest<TranscodeType> H0(Object model) {
    return (GlideRequest<TranscodeType>) super.H0(model);
  }

  @Override
  public GlideRequest<TranscodeType> I0(String model) {
    return (GlideRequest<TranscodeType>) super.I0(model);
  }

  @Override
  public GlideRequest<TranscodeType> J0(byte[] model) {
    return (GlideRequest<TranscodeType>) super.J0(model);
  }

  /**
   * Unlike the other overrides, this one ignores super's return value and always returns this
   * instance.
   */
  @Override
  public GlideRequest<TranscodeType> V() {
    super.V();
    return this;
  }

  @Override
  public GlideRequest<TranscodeType> W() {
    return (GlideRequest<TranscodeType>) super.W();
  }

  @Override
  public GlideRequest<TranscodeType> X() {
    return (GlideRequest<TranscodeType>) super.X();
  }

  @Override
  public GlideRequest<TranscodeType> Y() {
    return (GlideRequest<TranscodeType>) super.Y();
  }

  @Override
  public GlideRequest<TranscodeType> b0(int overrideWidth) {
    return (GlideRequest<TranscodeType>) super.b0(overrideWidth);
  }

  @Override
  public GlideRequest<TranscodeType> c0(int overrideWidth,
      int overrideHeight) {
    return (GlideRequest<TranscodeType>) super.c0(overrideWidth, overrideHeight);
  }

  @Override
  public GlideRequest<TranscodeType> d0(int resourceId) {
    return (GlideRequest<TranscodeType>) super.d0(resourceId);
  }

  @Override
  public GlideRequest<TranscodeType> e0(
      com.bumptech.glide.h_2 priority) {
    return (GlideRequest<TranscodeType>) super.e0(priority);
  }

  @Override
  public <Y> GlideRequest<TranscodeType> i0(
      com.bumptech.glide.load.h_2<Y> option, Y value) {
    return (GlideRequest<TranscodeType>) super.i0(option, value);
  }

  @Override
  public GlideRequest<TranscodeType> j0(
      com.bumptech.glide.load.g_2 key) {
    return (GlideRequest<TranscodeType>) super.j0(key);
  }

  @Override
  public GlideRequest<TranscodeType> k0(
      float sizeMultiplier) {
    return (GlideRequest<TranscodeType>) super.k0(sizeMultiplier);
  }

  @Override
  public GlideRequest<TranscodeType> l0(boolean skipMemoryCache) {
    return (GlideRequest<TranscodeType>) super.l0(skipMemoryCache);
  }

  @Override
  public GlideRequest<TranscodeType> M0(
      com.bumptech.glide.k_2<TranscodeType> thumbnailRequest) {
    return (GlideRequest<TranscodeType>) super.M0(thumbnailRequest);
  }

  @Override
  public GlideRequest<TranscodeType> m0(m_2<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.m0(transformation);
  }

  @Override
  public GlideRequest<TranscodeType> N0(
      com.bumptech.glide.m_2<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.N0(transitionOptions);
  }

  @Override
  public GlideRequest<TranscodeType> q0(boolean isTransitionEnabled) {
    return (GlideRequest<TranscodeType>) super.q0(isTransitionEnabled);
  }
}
