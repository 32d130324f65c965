/*
 * Builds a full-screen splash ad from an AdsSplashVO and reports taps on the ad content through
 * notifySdkAdClicked. renderPage stores the ad data with setNativeVO, then builds one of two
 * layouts and adds it to this view. A splashType of 1 gives a layered layout with a blurred
 * backdrop, icon, title, stars, image and description; any other value gives a single full-height
 * image. Both layouts share a skip button, an ad badge and an empty container that callers fill
 * through addCustomView. Image files are downsampled on decode and kept in a per-instance bitmap
 * cache keyed by absolute path, which clear() empties.
 */
package com.mibetix.base.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetix.base.cache.BitmapCache;
import com.mibetix.base.cache.LruBitmapCache;
import com.mibetix.base.callback.AdEventListener;
import com.mibetix.base.config.Const;
import com.mibetix.base.utils.BitmapUtils;
import com.mibetix.base.utils.ContextHolder;
import com.mibetix.base.utils.Utils;
import com.mibetix.base.view.SkipView;
import com.mibetix.base.vo.AdsSplashVO;
import com.mibetix.base.vo.AdsVO;

import java.io.File;

@Keep
public class SplashView extends AdvanceNative{
    /**
     * These ids are assigned once when the class loads, so every instance uses the same values,
     * and lookups such as findViewById(ID_CUSTOM_PARENT_VIEW) search only inside this view's own
     * tree.
     */
    public static final int ID_ICON=Utils.generateViewId();//icon img
    public static final int ID_TITLE=Utils.generateViewId();//title
    private static final int ID_STAR_LAYOUT=Utils.generateViewId();//star layout
    public static final int ID_LARGE_IMAGE= Utils.generateViewId();
    public static final int ID_CLOSE = Utils.generateViewId();
    public static final int ID_DESC = Utils.generateViewId();
    public static final int ID_CUSTOM_PARENT_VIEW=Utils.generateViewId();
    /**
     * This is copied from the ad data in copyValueFromAdsVO, but renderPage chooses the layout
     * from advo.splashType directly rather than from this field.
     */
    private int splashType;

    public int getSplashType() {
        return splashType;
    }

    private void setSplashType(int splashType) {
        this.splashType = splashType;
    }

    public String skip;
    /**
     * Defaults to 3 and stays at that value unless an AdsSplashVO supplies one. It is passed to
     * SkipView when the skip button is built.
     */
    public int countdown = 3;
    private BitmapCache cache;

    public String getSkip() {
        return skip;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    /**
     * The cache belongs to this instance, so bitmaps decoded by one SplashView are not reused by
     * another.
     */
    public SplashView(Context context) {
        super(context);
        cache=new LruBitmapCache(context);
    }

    /**
     * Only an AdsSplashVO carries the splash fields; any other AdsVO fills just the base fields,
     * and skip and countdown keep their current values.
     */
    @Override
    public void copyValueFromAdsVO(AdsVO advo) {
        super.copyValueFromAdsVO(advo);
        if(advo instanceof AdsSplashVO){
            AdsSplashVO splashAdsVO = (AdsSplashVO)advo;
            setSplashType(splashAdsVO.splashType);
            setSkip(splashAdsVO.skip);
            setCountdown(splashAdsVO.countdown);
        }
    }

    /**
     * Root of the layout built by renderPage. It stays null until renderPage runs, and
     * addCustomView and getCustomParentView both depend on it.
     */
    private RelativeLayout mainView;
    /**
     * Each call builds a new layout and adds it without removing an earlier one, so it is meant to
     * be called once per instance.
     */
    public void renderPage(AdsSplashVO advo, AdEventListener listener){
        setNativeVO(advo,listener);
        if(advo.splashType == 1){
            mainView = getHorizontalView();
        }else{
            mainView  = getVerticalView();
        }
        addView(mainView);
    }

    /**
     * Children added later to textBgArea draw on top of earlier ones. The order is blurred
     * backdrop, grey overlay, content column, skip button, custom container and then ad badge, so
     * the badge and skip button stay above the content.
     */
    private RelativeLayout getHorizontalView() {
        Context context = ContextHolder.getGlobalAppContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        //图片
        ImageView mainImage = new ImageView(context);
        mainImage.setId(ID_LARGE_IMAGE);
        mainImage.setAdjustViewBounds(true);
        mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
        //图片区域尺寸
        int mainImageHeight = (int) (dm.widthPixels * 0.526);
        ViewGroup.LayoutParams bgImageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mainImageHeight);
        mainImage.setLayoutParams(bgImageLayoutParams);

        // This first load decodes the file and caches it unblurred. The backdrop load below reads
        // the same path, so it gets the cached bitmap and blurs a copy.
        loadImage(getImageFile(), mainImage, false);

        // 底层背景区域
        int textAreaHeight = (int)((dm.heightPixels - mainImageHeight) * 0.7);
        RelativeLayout textBgArea = new RelativeLayout(context);
        RelativeLayout.LayoutParams textBgAreaLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textBgArea.setLayoutParams(textBgAreaLayoutParams);

        //底层背景
        ImageView bg_large_image = new ImageView(context);
        bg_large_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams bg_large_image_layout_Params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bg_large_image_layout_Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        loadImage(getImageFile(), bg_large_image, true);
        bg_large_image.setLayoutParams(bg_large_image_layout_Params);
        textBgArea.addView(bg_large_image);
        textBgArea.addView(getBlurView(context));

        LinearLayout centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout. VERTICAL);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // This bottom margin lifts the content column by 6% of the text area, for example 56 px
        // for a 946 px text area.
        textLayoutParams.setMargins(0,0,0,(int)(textAreaHeight * 0.06f));
        textBgArea.addView(centerLayout,textLayoutParams);


        RelativeLayout infoLayout = new RelativeLayout(context);

        // This gives 5% side padding, with 18% of the text area above the info row and 20% below
        // it. For a 1080 px width and a 946 px text area that is 54, 170 and 189 px.
        int infoW = (int)(dm.widthPixels * 0.05f);
        int infoTopH = (int)(textAreaHeight * 0.18f);
        int infoBottomH = (int)(textAreaHeight * 0.20f);
        infoLayout.setPadding(infoW,infoTopH,infoW,infoBottomH);
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoLayout.setLayoutParams(infoLayoutParams);


        int ico_border_width = Utils.dpToPx(2);
        //图标
        ImageView ico =getIconImg(context);
        loadImage(getIconFile(), ico, false);
        // The icon is a square at 22% of the screen width, for example 237 px on a 1080 px screen.
        // The 2 px padding keeps the bitmap inside the white border drawn by getImageBorder.
        int ico_width_height = (int) (dm.widthPixels * 0.22f);
        ico.setMaxHeight(ico_width_height);
        ico.setMaxWidth(ico_width_height);
        RelativeLayout.LayoutParams icoLayoutParams = new RelativeLayout.LayoutParams(
                ico_width_height, ico_width_height);
        ico.setPadding(ico_border_width, ico_border_width, ico_border_width, ico_border_width);
        infoLayout.addView(ico, icoLayoutParams);

        // 标题
         TextView titleView = getTitleView(dm.widthPixels,context,getTitle());
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The RIGHT_OF and BELOW rules refer to ID_ICON and ID_TITLE, so the icon and title must
        // stay in the same RelativeLayout as the views that use these rules.
        titleLayoutParams.addRule(RelativeLayout.RIGHT_OF,ID_ICON);
        titleLayoutParams.setMargins(Utils.dpToPx(10), 0, 0, 0);
        titleView.setLayoutParams(titleLayoutParams);
        infoLayout.addView(titleView);

        //星级
        LinearLayout star_layout = getStarsLayout(Float.parseFloat("4"), context, (int)(dm.widthPixels* 0.054f));
        RelativeLayout.LayoutParams starLayoutRLLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        starLayoutRLLayoutParams.setMargins(0,Utils.dpToPx(18),0,0);
        starLayoutRLLayoutParams.addRule(RelativeLayout.BELOW,ID_TITLE);
        starLayoutRLLayoutParams.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
        star_layout.setLayoutParams(starLayoutRLLayoutParams);
        infoLayout.addView(star_layout);

        // The description gets half of the height left after the icon, the info paddings and the
        // top image. With the example numbers that is (1920 - 237 - 170 - 189 - 568) = 756 px, so
        // the block is 378 px tall.
        int descHeight = (int)(dm.heightPixels - ico_width_height - infoTopH - infoBottomH - mainImageHeight);
        RelativeLayout desc_layout = new RelativeLayout(context);
        int descLayoutW = (int)(dm.widthPixels * 0.058f);
        int descLayoutTopH = (int)(textAreaHeight * 0.02f);
        int descLayoutBottomH = Utils.dpToPx(8);
        RelativeLayout.LayoutParams descLayoutLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int)(descHeight*0.50f));
        desc_layout.setPadding(descLayoutW,descLayoutTopH,descLayoutW,descLayoutBottomH);
        desc_layout.setLayoutParams(descLayoutLayoutParams);
        // The text's height budget is the block height minus its own top and bottom padding.
        // getDescView turns that budget into a maximum line count.
        TextView desc = getDescView(dm.widthPixels, context, getDesc(),
                (int)(descHeight*0.50f) - descLayoutTopH - descLayoutBottomH);

        RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        descLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        desc_layout.addView(desc, descLayoutParams);


        // The content column stacks the icon and title row, then the image, then the description,
        // from top to bottom.
        centerLayout.addView(infoLayout);
        centerLayout.addView(mainImage);
        centerLayout.addView(desc_layout);

        centerLayout.findFocus();

        //点击事件
        centerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only taps on the content column report a click. The skip button, badge and
                // custom container sit in the parent and handle their own touches.
                notifySdkAdClicked();
            }
        });



        // 关闭按钮
        View closeIV = getCloseImg(context);
        textBgArea.addView(closeIV);


        //自定义父视图
        textBgArea.addView(getCustomParentView(context));

        //广告标识
        textBgArea.addView(getAdIcon(context));
        return textBgArea;
    }

    /**
     * The whole ad is one image as tall as the screen. It uses the same overlay order and shared
     * skip, custom-container and badge views as the horizontal layout, but has no blurred backdrop
     * and no text.
     */
    private RelativeLayout getVerticalView() {
        Context context = ContextHolder.getGlobalAppContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        //图片
        ImageView mainImage = new ImageView(context);

        mainImage.setId(ID_LARGE_IMAGE);
        mainImage.setAdjustViewBounds(true);
        mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams bgImageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dm.heightPixels);
        mainImage.setLayoutParams(bgImageLayoutParams);
        loadImage(getImageFile(), mainImage, false);

        //底层背景区域
        int textAreaHeight = dm.heightPixels - dm.heightPixels;


        LinearLayout centerLayout = new LinearLayout(context);

        centerLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textLayoutParams.setMargins(0,0,0,(int)(textAreaHeight * 0.06f));
        RelativeLayout fullView = new RelativeLayout(context);
        fullView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        fullView.addView(centerLayout,textLayoutParams);


        centerLayout.addView(mainImage);

        //点击事件
        centerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySdkAdClicked();
            }
        });

        //关闭按钮
        View closeIV = getCloseImg(context);
        // This is added after the content so the skip button draws above the image.
        fullView.addView(closeIV);

        //自定义父视图
        fullView.addView(getCustomParentView(context));

        //广告标识
        fullView.addView(getAdIcon(context));

        // Unlike the horizontal layout, the root here has explicit MATCH_PARENT layout params set
        // on it.
        return fullView;
    }

    /**
     * Adds one full star for each whole unit of starCount, rounding up. When the count is exactly
     * 4, it also adds one empty star so that five stars show.
     */
    @NonNull
    private LinearLayout getStarsLayout(float starCount, Context context, int star_size) {


        //星级
        LinearLayout star_layout = new LinearLayout(context);
        star_layout.setOrientation(LinearLayout.HORIZONTAL);

        star_layout.setId(ID_STAR_LAYOUT);
        LinearLayout.LayoutParams starLayoutRLLayoutParams = new LinearLayout.LayoutParams(star_size, star_size,1.0f);
        starLayoutRLLayoutParams.setMargins(Utils.dpToPx(10), 0, 0, 0);

        // A fractional count also gets a full star for its last part; for example, 3.5 runs the
        // loop for i = 0 to 3 and gives four stars.
        for (int i = 0;i< starCount;i++){
            //暂时使用默认星级图片
            ImageView star = new ImageView(context);

            star.setImageDrawable(BitmapUtils.decodeBase64(
                    Const.STAR_FULL));

            star_layout.addView(star, starLayoutRLLayoutParams);

        }

        // No empty star is added for any other count, so only a rating of exactly 4 shows five
        // slots.
        if(starCount == 4.0f){
            ImageView star = new ImageView(context);
            star.setImageDrawable(BitmapUtils.decodeBase64(
                    Const.STAR_EMPTY));

            star_layout.addView(star, starLayoutRLLayoutParams);
        }

        return star_layout;
    }

    /**
     * The 2 dp stroke from getImageBorder is the icon's background. It shows as a frame only
     * because the caller pads the icon by the same 2 dp.
     */
    @NonNull
    private ImageView getIconImg(Context context) {
        ImageView ico = new ImageView(context);
        ico.setId(ID_ICON);
        ico.setBackgroundDrawable(getImageBorder());
        ico.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ico.setAdjustViewBounds(true);
        return ico;
    }

    /**
     * The text size is 5% of the first argument in pixels, for example 54 px for 1080. When that
     * argument is 0 it falls back to 22 sp.
     */
    @NonNull
    private TextView getTitleView(int h, Context context, String titleContent) {
        //标题
        TextView titleView = new TextView(context);
        titleView.setId(ID_TITLE);
        titleView.setGravity(Gravity.LEFT);
        titleView.setMaxLines(2);
        if (h != 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.05f);
        } else {
            titleView.setTextSize(22f);
        }
        titleView.setTextColor(0xFFFFFFFF);

        titleView.setMaxWidth(Integer.MAX_VALUE);
        titleView.setText(titleContent);
        return titleView;
    }

    /**
     * The text size is 4.8% of w in pixels, or 18 sp when w is 0. The line count is set once up
     * front and may be reduced by one after layout.
     */
    private TextView getDescView(int w, Context context, String descContent, int maxHeight) {
        //描述
        final TextView descView = new TextView(context);
        descView.setId(ID_DESC);
        if (w != 0) {
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, w * 0.048f);
        } else {
            descView.setTextSize(18f);
        }
        descView.setLineSpacing(0, 1.2f);
        //这里设置文字最大行数=可变高度/行高  用来显示完整的文字
        final int maxLines = (int)((float)maxHeight / descView.getLineHeight());
        descView.setMaxLines(maxLines);

        // The measured height is only known after layout, so this check runs as a posted task and
        // skips its work if the hosting Activity is finishing or destroyed.
        descView.post(new Runnable() {
            @Override
            public void run() {
                if(getContext() instanceof Activity){
                    Activity activity = (Activity)getContext();
                    if(activity.isFinishing()){
                        return;
                    }
                    // Activity.isDestroyed exists only from API 17, so older devices rely on the
                    // isFinishing check alone.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                        if(activity.isDestroyed()){
                            return;
                        }
                    }

                }


                // The 10 px margin drops one line when the text fills, or nearly fills, the
                // budget. This keeps a last line from being cut off at the bottom.
                if(descView.getMeasuredHeight() + 10 >= maxHeight){
                    descView.setMaxLines(maxLines - 1);
                }
            }
        });
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setTextColor(0xFFFFFFFF);
        descView.setText(Html.fromHtml(descContent));
        return descView;
    }

    @NonNull
    private View getBlurView(Context context) {
        //底层背景模糊处理
        View blurView = new View(context);
        // A half-transparent dark grey layer over the blurred backdrop. It darkens the backdrop so
        // the white title and description stay readable.
        blurView.setBackgroundColor(Color.rgb(61, 61, 61));
        blurView.setAlpha(0.5f);
        RelativeLayout.LayoutParams blurViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        blurView.setLayoutParams(blurViewLayoutParams);
        return blurView;
    }

    /**
     * 设置图标图片的边框样式
     */
    private Drawable getImageBorder() {
        // Draws a white 2 dp stroke with 2 dp rounded corners and no fill, so the icon bitmap
        // shows through it.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(Utils.dpToPx(2));// 设置4个圆角

        gd.setStroke(Utils.dpToPx(2), Color.WHITE);//设置宽和边框颜色
        gd.setShape(GradientDrawable.RECTANGLE);
        return gd;
    }

    @NonNull
    private View getCloseImg(Context context) {
        //跳过按钮
        SkipView skipView = new SkipView(context,getCountdown(),getSkip());
        // ID_CLOSE is set on the skip button, but neither layout positions anything against it.
        skipView.setId(ID_CLOSE);
        RelativeLayout.LayoutParams skipViewLayoutParams = new RelativeLayout.LayoutParams(
                Utils.dpToPx(58),
                Utils.dpToPx(30));
        // The button is 58x30 dp, pinned to the top right with 24 dp above it and 11 dp to its
        // right.
        skipViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipViewLayoutParams.setMargins(0, Utils.dpToPx(24), Utils.dpToPx(11), 0);
        skipView.setLayoutParams(skipViewLayoutParams);
        return skipView;
    }

    @NonNull
    private View getAdIcon(Context context) {
        //广告标识
        AdIconView adIconView = new AdIconView(context);
        final RelativeLayout.LayoutParams adIconViewLayoutParams = new RelativeLayout.LayoutParams(
                Utils.dpToPx(42),
                Utils.dpToPx(16)
        );
        adIconViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // ABOVE needs ID_CUSTOM_PARENT_VIEW to be a sibling in the same RelativeLayout; both
        // layouts add the custom container to the same root before the badge.
        adIconViewLayoutParams.addRule(RelativeLayout.ABOVE,ID_CUSTOM_PARENT_VIEW);
        adIconViewLayoutParams.setMargins(0, 0, Utils.dpToPx(4), 0);
        adIconView.setLayoutParams(adIconViewLayoutParams);
        return adIconView;
    }

    /**
     *自定义父视图
     */
    private ViewGroup getCustomParentView(Context context){
        RelativeLayout.LayoutParams customPVLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The container spans the full width at the bottom. It starts empty, so its height stays
        // at zero until addCustomView puts content in it.
        customPVLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // ALIGN_PARENT_END is a layout rule from API 17, so older devices get only the bottom
        // alignment.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            customPVLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        RelativeLayout customPV = new RelativeLayout(context);
        customPV.setId(ID_CUSTOM_PARENT_VIEW);
        customPV.setLayoutParams(customPVLayoutParams);
        return customPV;
    }


    /**
     * file must not be null, because only imageView is checked. A missing or unreadable file
     * returns without setting any image.
     */
    private void loadImage(File file, ImageView imageView, boolean blur) {
        if (imageView == null) {
            return;
        }
        // The cache key is the absolute path, so both loads of the same image file share one
        // decoded bitmap.
        String path = file.getAbsolutePath();
        Bitmap bitmap = cache.get(path);
        if ( bitmap== null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image size, without allocating pixels.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            options.inJustDecodeBounds = false;

            // The size is compared with a 720x1280 limit. A landscape image 2000 px wide gives
            // scale = (int)(2000 / 720) = 2, and a portrait image 3000 px tall gives (int)(3000 /
            // 1280) = 2.
            int scale = 1;
            int picWidth = options.outWidth;
            int picHeight = options.outHeight;

            // 如果 图片长 >= 宽
            if (picWidth >= picHeight) {
                if (picWidth > 720.0f) {
                    scale = (int) (options.outWidth / 720.0f);
                }
            } else if (picWidth < picHeight) {
                if (picHeight > 1280.0f) {
                    scale = (int) (options.outHeight / 1280.0f);
                }
            }

            // This guards the cast result; for example, when the first pass cannot read the file,
            // outWidth and outHeight are not positive and scale could otherwise end up below 1.
            if (scale <= 0) {
                scale = 1;
            }


            // The second pass decodes pixels at the chosen sample size, using the RGB_565 setting
            // given above.
            options.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            if(bitmap == null){
                return;
            }
            // Only the unblurred bitmap is cached. Each blurred backdrop is made from it per call,
            // so an image view without blur never gets a blurred copy from the cache.
            cache.put(path, bitmap);
        }


        // If blurring returns null, the view is left without an image rather than falling back to
        // the sharp bitmap.
        if(blur){
            bitmap = BitmapUtils.blur(bitmap);
            if(bitmap == null){
                return;
            }
        }

        imageView.setImageBitmap(bitmap);


    }

    /**
     * Empties this instance's bitmap cache; views already showing a bitmap keep their current
     * references.
     */
    public void clear() {
        cache.clear();
    }

    @Keep
    public void addCustomView(View view){
        // This is a no-op until renderPage has built the layout.
        if(mainView != null){
            ViewGroup customView = mainView.findViewById(ID_CUSTOM_PARENT_VIEW);
            if(customView != null){
                customView.removeAllViews();
                // A view can have only one parent, so it is detached from any current parent
                // first. Otherwise addView would throw.
                if(view.getParent() != null) {
                    ((ViewGroup)view.getParent()).removeView(view);
                }
                customView.addView(view);
            }
        }
    }

    /**
     * This must be called after renderPage, because mainView is dereferenced without a null check.
     */
    @Keep
    public ViewGroup getCustomParentView(){
        return mainView.findViewById(ID_CUSTOM_PARENT_VIEW);
    }
}
