/*
 * Builds a turntable display from child views found by id after inflation: a black disc backdrop,
 * a turning disc that stacks the album cover under disc artwork, and a needle that swings onto the
 * disc. Every size, margin and pivot is a fixed fraction of the screen width or height read once
 * in the constructor. onFinishInflate places the children and creates the needle animator.
 * setMusicCoverImage must run before play or pause, because it creates the disc animator that
 * those methods drive, and the state field decides whether a new cover starts turning at once.
 */
package com.lorvilia.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldazo.eshowmedia.R;
import com.peldazo.eshowmedia.utils.ScreenUtils;

/**
 * 唱盘
 */
public class DiscView extends RelativeLayout {

    public static final int ANIMATION_DURATION = 500;// 动画播放持续的时间
    private PlayState state = PlayState.STOP;
    private ObjectAnimator discAnimator;// 唱盘动画
    private ObjectAnimator needleAnimator;// 唱针动画
    private ImageView needleView; // 针
    private RelativeLayout discContainer;
    /**
     * Screen size in pixels, read once at construction; the layout maths uses these values and not
     * the view's measured size.
     */
    private int screenWidth;
    private int screenHeight;

    public DiscView(Context context) {
        this(context, null);
    }

    public DiscView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the layout's children exist, so the init methods can find the
        // ivDiscBlackgound, vpDiscContain and ivNeedle ids; initAnimators comes last because it
        // animates the needleView set by initNeedle.
        super.onFinishInflate();
        initDiscBackground();
        initDiscContainer();
        initNeedle();
        initAnimators();
    }

    private void initDiscBackground(){
        ImageView ivDiscBlackgound = (ImageView) findViewById(R.id.ivDiscBlackgound);
        ivDiscBlackgound.setImageDrawable(getDiscBlackgroundDrawable());
        // initDiscContainer uses the same top margin fraction, so the backdrop and the disc
        // container line up vertically.
        int topSapce = (int) (screenHeight* 0.098958336f);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) ivDiscBlackgound.getLayoutParams();
        layoutParams.setMargins(0,topSapce,0,0);
        ivDiscBlackgound.setLayoutParams(layoutParams);
    }

    private void initDiscContainer(){
        discContainer = (RelativeLayout) findViewById(R.id.vpDiscContain);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) discContainer.getLayoutParams();
        int topSapce = (int) (screenHeight* 0.098958336f);
        layoutParams.setMargins(0,topSapce,0,0);
        discContainer.setLayoutParams(layoutParams);
    }

    private void initNeedle(){
        needleView = (ImageView) findViewById(R.id.ivNeedle);
        int resourceWidth = screenWidth;
        int resourceHeight = screenHeight;
        float width = resourceWidth*0.25555557f;
        float height = resourceHeight*0.21510416f;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_needle);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, false);

        LayoutParams layoutParams = (RelativeLayout.LayoutParams) needleView.getLayoutParams();
        int lMargin = (int) (resourceWidth*0.46296296f);
        int tMargin = (int) (resourceHeight*0.022395832f);
        // The top margin is negated, so the needle starts slightly above the top edge of this
        // view.
        layoutParams.setMargins(lMargin,tMargin* -1,0,0);
        // Both pivot coordinates come from the screen width, so the needle turns about a point the
        // same distance from its left and top edges.
        needleView.setPivotX((int) (resourceWidth*0.039814815f));
        needleView.setPivotY((int) (resourceWidth*0.039814815f));
        // -30 degrees is the lifted position; it matches the start value of needleAnimator, which
        // swings to 0 on play and back on pause.
        needleView.setRotation(-30);
        needleView.setImageBitmap(bitmap);
        needleView.setLayoutParams(layoutParams);
    }

    private void initAnimators() {
        // 创建指针移动动画
        needleAnimator = ObjectAnimator.ofFloat(needleView, View.ROTATION, -30f, 0);
        needleAnimator.setDuration(ANIMATION_DURATION);
        needleAnimator.setInterpolator(new AccelerateInterpolator());
    }

    //黑色背景
    private Drawable getDiscBlackgroundDrawable(){
        int width = (int) (screenWidth * 0.75277776f); // 圆盘宽度
        Bitmap discBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_disc_blackground);
        discBackgroundBitmap = Bitmap.createScaledBitmap(discBackgroundBitmap, width, width, false);
        return RoundedBitmapDrawableFactory.create(getResources(), discBackgroundBitmap);
    }

    // 圆盘图片
    public void setMusicCoverImage(Bitmap cover) {
        ImageView ivDiscImg = (ImageView) findViewById(R.id.ivDisc);
        ivDiscImg.setImageDrawable(buildDiscDrawable(cover));
        // 唱盘动画: the old one stops, and a playing disc goes on turning with the new cover
        if (discAnimator != null) {
            discAnimator.cancel();
        }
        // A fresh animator starts at 0 degrees, so a cover change resets the disc's angle.
        discAnimator = createRotateAnimator(ivDiscImg);
        // In the PAUSE or STOP state the new animator is neither started nor paused, so a later
        // play() takes its start branch rather than resume.
        if (state == PlayState.PLAY) {
            discAnimator.start();
        }
    }

    /**
     * 创建唱盘，动态绘制唱盘
     */
    private Drawable buildDiscDrawable(Bitmap cover) {
        int discWidth = (int) (screenWidth * 0.75277776f); // 唱盘宽度
        int coverWidth = (int) (screenWidth * 0.49351853f); // 专辑图片宽度
        Bitmap discBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_disc);
        discBackgroundBitmap = Bitmap.createScaledBitmap(discBackgroundBitmap, discWidth, discWidth, false);
        cover = scaleBitmap(coverWidth, cover);

        BitmapDrawable discDrawable = new BitmapDrawable(discBackgroundBitmap);
        RoundedBitmapDrawable coverDrawable = RoundedBitmapDrawableFactory.create(getResources(), cover);
        discDrawable.setAntiAlias(true);
        coverDrawable.setAntiAlias(true);

        // 专辑图片在下层，唱片背景叠在上层，得到唱片
        Drawable[] drawables = new Drawable[2];
        drawables[0] = coverDrawable;
        drawables[1] = discDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // Example: on a 1080 px wide screen the disc is about 813 px square, the cover about 533
        // px and this inset about 140 px per side, which is (813 - 533) / 2, so the cover sits
        // centred inside the disc artwork.
        int layerCoverSpace = (int) (screenWidth*0.25925922f/2);
        layerDrawable.setLayerInset(0, layerCoverSpace, layerCoverSpace, layerCoverSpace, layerCoverSpace);
        return layerDrawable;
    }

    /**
     * 缩放图片到指定大小
     *
     * @param newWidth 新宽度
     * @param source   原图
     * @return 新图
     */
    private Bitmap scaleBitmap(final int newWidth, final Bitmap source) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int inSampleSize = source.getWidth() / newWidth;
        if (inSampleSize <= 1) {
            inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Only this call shapes the result: the source is stretched with filtering to a newWidth
        // square, so a non-square cover loses its aspect ratio.
        return Bitmap.createScaledBitmap(source, newWidth, newWidth, true);
    }

    private ObjectAnimator createRotateAnimator(ImageView target) {
        // One full turn every 20 s at constant speed, repeated until cancelled or paused.
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(target, View.ROTATION, 0f, 360f);
        rotateAnimator.setDuration(20000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        return rotateAnimator;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The disc animator repeats forever, so it is cancelled when the view leaves the window;
        // the finite needle animator is left alone.
        if (discAnimator != null) {
            discAnimator.cancel();
        }
    }

    public void play() {
        // discAnimator is null until setMusicCoverImage runs. A paused animator resumes from its
        // current angle; otherwise start turns it from 0 degrees.
        state = PlayState.PLAY;
        needleAnimator.start();
        if (discAnimator.isPaused()) {
            discAnimator.resume();
        } else {
            discAnimator.start();
        }
    }

    public void pause() {
        state = PlayState.PAUSE;
        // The disc keeps its current angle so play() can resume it, and reverse runs the needle
        // from 0 back to -30 degrees.
        discAnimator.pause();
        needleAnimator.reverse();
    }
    /**
     * 获得当前唱盘是否处于播放状态
     */
    public boolean isPlaying() {
        return state == PlayState.PLAY;
    }


    /**
     * STOP is the initial value and is not assigned again in this class; play and pause set the
     * other two.
     */
    public static enum PlayState {
        PLAY,// 正在播放
        PAUSE,// 暂停状态
        STOP // 初始状态
    }
    /**
     * 唱盘的动作
     */
    public static enum PlayAction {
        PLAY,// 播放或者恢复
        PAUSE,// 暂停
        NEXT,// 下一首
        LAST,// 上一首
        STOP//停止
    }

}
