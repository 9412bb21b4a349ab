/*
 * Renders one ad as a row. The row has the ad's image, with rounded corners and, on newer platform
 * levels, an outer glow. Next to the image sit two text lines, placed with relative-layout rules
 * keyed on child view ids. The constructor populates the row only for layout types 1 and 2. The
 * secondary flag picks the text mode: title plus description when set, or a bulleted label plus
 * title otherwise. The slot passed in is kept so callers can log events against it. The ad manager
 * supplies the background image by name.
 */
package com.flurry.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class AdItemView extends RelativeLayout {

    private AdManager imageCache;
    private AdSlot placement;
    private int layoutType;
    
    /**
     * When secondary is true, populate gets addBullet false. When it is false, populate gets
     * addBullet true.
     */
    public AdItemView(Context context, AdManager adManager, AdSlot adViewController, AdLayout adLayout, int layoutType, boolean secondary) {
        super(context);
        this.imageCache = adManager;
        this.placement = adViewController;
        AdData adData = adViewController.adData;
        this.layoutType = layoutType;
        // Layout 2 is populated in the switch and layout 1 after it; any other layout type gets no
        // child views, only focusability.
        switch (this.layoutType) {
        case 1:
            break;
        case 2:
            if (secondary) {
                populate(context, adLayout, adData, false);
                break;
            }
            populate(context, adLayout, adData, true);
            break;
        default:
            setFocusable(true);
            return;
        }
        // layout 2 has already been populated above
        if (this.layoutType == 1) {
            if (secondary) {
                populate(context, adLayout, adData, false);
            } else {
                populate(context, adLayout, adData, true);
            }
        }
        setFocusable(true);
    }
    
    final AdSlot getPlacement() {
        return this.placement;
    }
    
    final void setPlacement(AdSlot adViewController) {
        this.placement = adViewController;
    }

    private void populate(Context context, AdLayout adLayout, AdData adData, boolean addBullet) {
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        AdStyle style = adLayout.style;
        ImageView imageView = new ImageView(context);
        imageView.setId(1);
        // A missing or undecodable image leaves the ImageView empty, but it is still added below
        // and still anchors the text rules.
        AdImage adImage = adData.image;
        if (adImage != null) {
            byte[] imageData = adImage.data;
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            if (bitmap == null)
                FlurryLog.debug("FlurryAgent", (new StringBuilder("Ad with bad image: ")).append(adData.title).append(", data: ").append(imageData).toString());
            if (bitmap != null) {
                Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(rounded);
                Paint paint = new Paint();
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF rectF = new RectF(rect);
                float roundRectEdge = FlurryUtils.dipToPixels(context, 8);
                paint.setAntiAlias(true);
                // Clears to transparent, then paints an opaque rounded mask. SRC_IN then keeps the
                // bitmap's pixels only where the mask is, which cuts the corners with an 8 dp
                // radius.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(Color.BLACK);
                canvas.drawRoundRect(rectF, roundRectEdge, roundRectEdge, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);
                // The SDK string is parsed as an integer, so the glow is added only above level 4.
                if (Integer.parseInt(Build.VERSION.SDK) > 4) {
                    BlurMaskFilter blurMaskFilter = new BlurMaskFilter(3F, BlurMaskFilter.Blur.OUTER);
                    Paint blurredPaint = new Paint();
                    blurredPaint.setMaskFilter(blurMaskFilter);
                    int[] offsets = new int[2];
                    // The blurred alpha mask is larger than the image, and offsets gives its
                    // origin relative to the image. Drawing the image at the negated offsets puts
                    // it back inside the glow. The copy is needed because a Canvas requires a
                    // mutable bitmap.
                    Bitmap glow = rounded.extractAlpha(blurredPaint, offsets);
                    glow = glow.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas blurCanvas = new Canvas(glow);
                    blurCanvas.drawBitmap(rounded, -offsets[0], -offsets[1], null);
                    rounded = glow;
                }

                imageView.setImageBitmap(rounded);
                FlurryUtils.setViewSize(context, imageView, 
                		FlurryUtils.dipToPixels(context, style.imageWidth), 
                		FlurryUtils.dipToPixels(context, style.imageHeight));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

	    AdImage bgImage = imageCache.getImage(style.background);
	    if (bgImage != null) {
	        byte[] bgImageData = bgImage.data;
	        Bitmap bitmap = BitmapFactory.decodeByteArray(bgImageData, 0, bgImageData.length);
	        // undecodable background data leaves the row without a background
	        if (bitmap != null) {
	            // A bitmap that carries a valid nine-patch chunk stretches as a nine-patch with
	            // zero padding. Any other bitmap is used as a plain drawable.
	            Drawable drawable = NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk()) ? 
	                new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(0, 0, 0, 0), null) : 
	                new BitmapDrawable(bitmap);
	            setBackgroundDrawable(drawable);
	        }
	    }

        TextView firstLine = new TextView(context);
        firstLine.setId(5);
        firstLine.setPadding(0, 0, 0, 0);
        TextView secondLine = new TextView(context);
        secondLine.setId(3);
        secondLine.setPadding(0, 0, 0, 0);
        // The ids differ per mode: bullet mode uses 5 and 3, and title mode uses 3 and 4. They
        // must stay distinct from the image's id 1, because the layout rules refer to these ids.
        if (addBullet) {
            firstLine.setTextColor(style.labelTextColor);
            firstLine.setTextSize(style.labelTextSize);
            // The label is prefixed with a bullet character and a space.
            firstLine.setText("\u2022 ".concat(String.valueOf(style.labelText)));
            firstLine.setTypeface(Typeface.create(style.labelFont, Typeface.NORMAL));
            secondLine.setTextColor(style.titleTextColor);
            secondLine.setTextSize(style.titleTextSize);
            secondLine.setTypeface(Typeface.create(style.titleFont, Typeface.NORMAL));
            secondLine.setText(adData.title);
        } else {
            firstLine.setId(3);
            firstLine.setText(adData.title);
            firstLine.setTextColor(style.titleTextColor);
            firstLine.setTextSize(style.titleTextSize);
            firstLine.setTypeface(Typeface.create(style.titleFont, Typeface.NORMAL));
            secondLine.setId(4);
            secondLine.setText(adData.description);
            secondLine.setTextColor(style.descriptionTextColor);
            secondLine.setTextSize(style.descriptionTextSize);
            secondLine.setTypeface(Typeface.create(style.descriptionFont, Typeface.NORMAL));
        }

        // Replaces the match-parent params set at the start of this method, so the row itself
        // wraps its content.
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // An empty view at full width. It makes the row span the parent's width no matter how wide
        // the text is.
        ImageView spacer = new ImageView(context);
        addView(spacer, params);
        // Right margin for the image, in raw style units. For example, imageMargin 4, imageWidth
        // 40 and width 300 give textMargin 48 and a right margin of 252.
        int textMargin = (style.imageMargin << 1) + style.imageWidth;
        int width = style.width - textMargin;
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.setMargins(style.imageMargin, style.imageMarginTop, width,  0);
        addView(imageView, params);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_TOP, imageView.getId());
        params.addRule(RIGHT_OF, imageView.getId());
        params.setMargins(0, 0, 0, 0);
        addView(firstLine, params);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, imageView.getId());
        params.addRule(BELOW, firstLine.getId());
        params.setMargins(0, -2, 0, 0);
        addView(secondLine, params);
    }
}
