package cn.pelletor.studio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c_2;
import com.bumptech.glide.p.q;

/**
 * Request manager that hands out GlideRequest builders, so chained calls started from it keep the
 * narrowed type.
 */
@SuppressWarnings("unused")
public class GlideRequests extends com.bumptech.glide.l_2 {
  public GlideRequests(c_2 glide,
      com.bumptech.glide.p.l_2 lifecycle, q requestManagerTreeNode,
      Context context) {
    super(glide, lifecycle, requestManagerTreeNode, context);
  }

  @Override
  public <ResourceType> GlideRequest<ResourceType> d(
      Class<ResourceType> resourceClass) {
    // Every typed builder made here is a GlideRequest, which the casts in the methods below depend
    // on.
    return new GlideRequest<>(m, this, resourceClass, n);
  }

  @Override
  public GlideRequest<Bitmap> e() {
    return (GlideRequest<Bitmap>) super.e();
  }

  @Override
  public GlideRequest<Drawable> f() {
    return (GlideRequest<Drawable>) super.f();
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void s(com.bumptech.glide.s.f_2 toSet) {
    // Options of any other type are wrapped in a new AppRequestOptions before reaching super. An
    // AppRequestOptions argument is passed through unwrapped.
    if (!(toSet instanceof AppRequestOptions)) {
      toSet = new AppRequestOptions().b(toSet);
    }
    super.s(toSet);
  }

  @Override
  public GlideRequests b(
      com.bumptech.glide.s.e_2<Object> requestListener) {
    // Returns this rather than super's result, so chaining keeps the GlideRequests type.
    super.b(requestListener);
    return this;
  }

  @Override
  public GlideRequest<Drawable> k(Integer model) {
    return (GlideRequest<Drawable>) super.k(model);
  }

  @Override
  public GlideRequest<Drawable> l(Object model) {
    return (GlideRequest<Drawable>) super.l(model);
  }

  @Override
  public GlideRequest<Drawable> m(String model) {
    return (GlideRequest<Drawable>) super.m(model);
  }

  @Override
  public GlideRequest<Drawable> n(byte[] model) {
    return (GlideRequest<Drawable>) super.n(model);
  }
}
