package cn.pelletor.studio.util;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b;
import com.bumptech.glide.load.m_2;
import com.bumptech.glide.s.a;

/**
 * Request options whose builder calls all return this type, so that they can be chained.
 */
public final class AppRequestOptions extends com.bumptech.glide.s.f_2 implements Cloneable {
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions f(Class<?> type) {
        return (AppRequestOptions) super.f(type);
    }

    @Override
    public AppRequestOptions g(com.bumptech.glide.load.n.j_2 strategy) {
        return (AppRequestOptions) super.g(strategy);
    }

    @Override
    public AppRequestOptions i() {
        return (AppRequestOptions) super.i();
    }

    @Override
    public AppRequestOptions l(com.bumptech.glide.load.p.d.l_2 strategy) {
        return (AppRequestOptions) super.l(strategy);
    }

    @Override
    public AppRequestOptions m(int resourceId) {
        return (AppRequestOptions) super.m(resourceId);
    }

    @Override
    public AppRequestOptions n(b value) {
        return (AppRequestOptions) super.n(value);
    }

    @Override
    public AppRequestOptions V() {
        super.V();
        return this;
    }

    @Override
    public AppRequestOptions W() {
        return (AppRequestOptions) super.W();
    }

    @Override
    public AppRequestOptions X() {
        return (AppRequestOptions) super.X();
    }

    @Override
    public AppRequestOptions Y() {
        return (AppRequestOptions) super.Y();
    }

    @Override
    public AppRequestOptions b0(int size) {
        return (AppRequestOptions) super.b0(size);
    }

    @Override
    public AppRequestOptions c0(int width, int height) {
        return (AppRequestOptions) super.c0(width, height);
    }

    @Override
    public AppRequestOptions d0(int resourceId) {
        return (AppRequestOptions) super.d0(resourceId);
    }

    @Override
    public AppRequestOptions e0(com.bumptech.glide.h_2 value) {
        return (AppRequestOptions) super.e0(value);
    }

    @Override
    public <Y> AppRequestOptions i0(com.bumptech.glide.load.h_2<Y> option, Y value) {
        return (AppRequestOptions) super.i0(option, value);
    }

    @Override
    public AppRequestOptions j0(com.bumptech.glide.load.g_2 key) {
        return (AppRequestOptions) super.j0(key);
    }

    @Override
    public AppRequestOptions k0(float multiplier) {
        return (AppRequestOptions) super.k0(multiplier);
    }

    @Override
    public AppRequestOptions l0(boolean flag) {
        return (AppRequestOptions) super.l0(flag);
    }

    @Override
    public AppRequestOptions m0(m_2<Bitmap> transformation) {
        return (AppRequestOptions) super.m0(transformation);
    }

    @Override
    public AppRequestOptions q0(boolean flag) {
        return (AppRequestOptions) super.q0(flag);
    }

    @Override
    public AppRequestOptions b(a<?> other) {
        return (AppRequestOptions) super.b(other);
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }
}
