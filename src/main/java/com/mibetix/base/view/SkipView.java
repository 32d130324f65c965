/*
 * Draws a skip button as a translucent rounded rectangle filling the whole view, with the label
 * and the remaining seconds centered on it. A CountDownTimer built in init lowers the seconds once
 * a second and redraws. When the timer ends, the number disappears and the OverListener, if set,
 * is called.
 */
package com.mibetix.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.view.View;

import com.mibetix.base.utils.Utils;

/** 跳过按钮 圆角矩形样式，显示剩余的倒计时秒数。 整个按钮的大小和View的大小一致 */
public class SkipView extends View {
  /** 倒计时结束时的回调 */
  public interface OverListener {
    void onOver();
  }

  /** 剩余的倒计时秒数 */
  int countDown = 3;
  /** 跳过按钮上默认显示的字符串 */
  String skip = "skip";

  /** 在跳过按钮上展示的字符串文本的画笔 白色，字号16sp */
  Paint textPaint;
  /** 跳过按钮背景的画笔 */
  Paint backgroundPaint;
  /** 圆角矩形的边界 */
  RectF bounds;

  CountDownTimer timer;
  /** 倒计时结束的监听器 */
  OverListener overListener;

  public void setOverListener(OverListener overListener) {
    this.overListener = overListener;
  }

  public SkipView(Context context) {
    super(context);
    init();
  }

  /**
   * @param context 运行环境
   * @param countDown 剩余倒计时时间
   * @param skip 跳过按钮显示的字符串内容
   */
  public SkipView(Context context, int countDown, String skip) {
    super(context);
    // countDown must be assigned before init, because init sizes the timer from it.
    this.countDown = countDown;
    this.skip = skip;
    init();
  }

  private void init() {
    textPaint = new Paint();
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(Utils.spToPx(16));
    backgroundPaint = new Paint();
    // Paint's default color is black, so alpha 40 gives a faint dark background.
    backgroundPaint.setAlpha(40);
    bounds = new RectF();
    // The total time is countDown seconds, with one tick per second. init only builds the timer;
    // it runs once start is called on it.
    timer =
        new CountDownTimer(countDown * 1000, 1000) {
          @Override
          public final void onTick(long l) {
            // l is the remaining milliseconds, and rounding maps 2987 to 3 so the label does not
            // drop a second early.
            countDown = Math.round(l / 1000f);
            invalidate();
          }

          @Override
          public final void onFinish() {
            countDown = 0;
            invalidate();
            if (overListener != null) {
              overListener.onOver();
            }
          }
        };
  }

  @Override
  protected void onDraw(Canvas canvas) {
    String text = skip;
    // At zero only the label is drawn, so "skip 1" becomes "skip".
    if (countDown > 0) {
      text += " " + countDown;
    }
    // The text baseline puts the text's vertical middle at the view's center: with ascent -15,
    // descent 5 and height 100, y = 50 + 10 - 5 = 55.
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    // 绘制圆角矩形
    bounds.left = 0;
    bounds.right = width;
    bounds.top = 0;
    bounds.bottom = height;
    // The corner radius is 45 pixels on both axes.
    canvas.drawRoundRect(bounds, 45, 45, backgroundPaint);

    // 绘制跳过按钮的文本
    // 绘制出来的文本是居中的
    canvas.drawText(
        text,
        (width - textPaint.measureText(text)) / 2,
        height / 2.0F + ((textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent()),
        textPaint);
    super.onDraw(canvas);
  }

}
