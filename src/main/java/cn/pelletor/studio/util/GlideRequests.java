/*
 * A RequestManager whose as, asBitmap, asDrawable and load methods hand back GlideRequest, so
 * chains started here keep that type. The casts in asBitmap, asDrawable and load hold only because
 * the superclass builds those requests through as. Options set on the manager are first converted
 * to AppRequestOptions.
 */
package cn.pelletor.studio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

@SuppressWarnings("unused")
public class GlideRequests extends com.bumptech.glide.RequestManager {
  public GlideRequests(Glide glide,
      Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode,
      Context context) {
    super(glide, lifecycle, requestManagerTreeNode, context);
  }

  @Override
  public <ResourceType> GlideRequest<ResourceType> as(
      Class<ResourceType> resourceClass) {
    // Every typed request starts here, tied to this manager and its Glide instance and context.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @Override
  public GlideRequest<Bitmap> asBitmap() {
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @Override
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void setRequestOptions(RequestOptions toSet) {
    // A plain RequestOptions, such as one with centerCrop, is copied into a new AppRequestOptions
    // with the same settings, so what super stores is an AppRequestOptions.
    if (!(toSet instanceof AppRequestOptions)) {
      toSet = new AppRequestOptions().apply(toSet);
    }
    super.setRequestOptions(toSet);
  }

  @Override
  public GlideRequests addDefaultRequestListener(
      RequestListener<Object> requestListener) {
    super.addDefaultRequestListener(requestListener);
    // Returns this rather than super's result, so the chain keeps the GlideRequests type.
    return this;
  }

  @Override
  public GlideRequest<Drawable> load(Integer model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @Override
  public GlideRequest<Drawable> load(Object model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @Override
  public GlideRequest<Drawable> load(String model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @Override
  public GlideRequest<Drawable> load(byte[] model) {
    return (GlideRequest<Drawable>) super.load(model);
  }
}
