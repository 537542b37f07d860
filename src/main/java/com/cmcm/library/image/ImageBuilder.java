/*
 * Fluent builder that collects an image source string, its kind (URL, file path or URI), a
 * lifecycle owner, and placeholder, error and animation options, then turns them into a Glide
 * request. getRequest picks a RequestManager from the owner, or else from the static context set
 * by setContext, and loads the string according to its kind. Both into methods build on getRequest
 * and do nothing when it yields null. Setters only store values, so they can be called in any
 * order before into.
 */
package com.cmcm.library.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

public class ImageBuilder {
    public static final int TYPE_URL = 1;
    public static final int TYPE_FILE = 2;
    public static final int TYPE_URI = 3;

    /**
     * Defaults to URL, so load alone treats the string as a network address; fileType or uriType
     * switches it.
     */
    private int mType = TYPE_URL;

    private String mUrl;
    private int mDefaultResId;
    private int mErrorResId;
    private ViewPropertyAnimation.Animator mAnimator;

    private Object mObject;

    /**
     * Shared fallback that getRequest uses when no owner was given to the builder; it must be set
     * before such a builder can load anything.
     */
    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static ImageBuilder builder() {
        return new ImageBuilder();
    }

    public ImageBuilder with(Activity activity) {
        mObject = activity;
        return this;
    }

    public ImageBuilder with(Fragment fragment) {
        mObject = fragment;
        return this;
    }

    public ImageBuilder with(Context context) {
        mObject = context;
        return this;
    }

    /**
     * Returns a new, empty builder; none of the receiver's fields carry over.
     */
    public ImageBuilder with() {
        return new ImageBuilder();
    }


    public ImageBuilder fileType() {
        this.mType = TYPE_FILE;
        return this;
    }

    public ImageBuilder uriType() {
        this.mType = TYPE_URI;
        return this;
    }

    public ImageBuilder load(String url) {
        this.mUrl = url;
        return this;
    }

    public ImageBuilder placeholder(int resId) {
        this.mDefaultResId = resId;
        return this;
    }

    public ImageBuilder error(int resId) {
        this.mErrorResId = resId;
        return this;
    }

    public ImageBuilder animator(ViewPropertyAnimation.Animator animator) {
        this.mAnimator = animator;
        return this;
    }

    public void into(SimpleTarget<Bitmap> bitmapSimpleTarget) {
        // Nothing is loaded when the target is null or no request can be built, for example when
        // the source string is empty.
        if (null != bitmapSimpleTarget && null != getRequest()) {
            getRequest().asBitmap().into(bitmapSimpleTarget);
        }
    }

    public DrawableTypeRequest getRequest() {
        // An empty or null source returns null rather than throwing, so callers need only a null
        // check.
        if (TextUtils.isEmpty(mUrl)) {
            return null;
        }

        RequestManager manager;
        if (null == mObject) {
            if (null == mContext) {
                return null;
            } else {
                manager = Glide.with(mContext);
            }
        } else if (mObject instanceof Activity) {
            Activity activity = (Activity) mObject;
            if (activity.isFinishing()) {
                return null;
            } else {
                manager = Glide.with(activity);
            }
        } else if (mObject instanceof Fragment) {
            Fragment fragment = (Fragment) mObject;
            manager = Glide.with(fragment);
        } else if (mObject instanceof Context) {
            Context context = (Context) mObject;
            manager = Glide.with(context);
        } else {
            throw new IllegalArgumentException("param must be instanceOf Context,Activity or Fragment");
        }

        DrawableTypeRequest dtr;
        if (mType == TYPE_URL) {
            dtr = manager.load(mUrl);
        } else if (mType == TYPE_FILE) {
            File file = new File(mUrl);
            // A missing file gives null rather than a failing load, so neither the placeholder nor
            // the error image is shown.
            if (file.exists()) {
                dtr = manager.load(file);
            } else {
                dtr = null;
            }
        } else if (mType == TYPE_URI) {
            Uri uri = Uri.parse(mUrl);
            dtr = manager.load(uri);
        } else {
            throw new IllegalArgumentException("invalid param type");
        }
        return dtr;
    }

    public void into(ImageView iv) {
        DrawableTypeRequest dtr = getRequest();
        if (null != dtr) {
            DrawableRequestBuilder request = dtr.placeholder(mDefaultResId);
            // An error id of 0 (never set) falls back to the placeholder id, so placeholder(id)
            // alone also shows that id when the load fails.
            if (mErrorResId > 0) {
                request.error(mErrorResId);
            } else {
                request.error(mDefaultResId);
            }
            if (null != mAnimator) {
                request.animate(mAnimator);
            }
            request.into(iv);
        }
    }
}
