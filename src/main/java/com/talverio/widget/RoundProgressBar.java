/*
 * Draws a circular progress indicator with one reused Paint, in this order: a background ring, an
 * optional filled centre, centred text and a progress arc. In mode 0 the text is either a
 * percentage or progressText over a "progress/max" line; in mode 1 it is progressText alone. Text
 * appears only when showText is true and progressStyle is 0. progressStyle chooses an outlined arc
 * or a filled wedge. setProgress clamps to max and redraws, while the other setters only store
 * values for the next draw.
 */
package com.talverio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.pep.evaluation.R;
import com.talverio.util.PaperFormatUtils;

public class RoundProgressBar extends View {

	private Paint paint = new Paint();
	/**
	 * 0 or 1 selects the text layout in onDraw; any other value draws no text.
	 */
	private int mode = 0;

	private int circleColor;//外圈颜色
	private int circleProgressColor;//进度颜色
	// 字体颜色
	private int textColor;
	private float textSize;
    private String progressText;
	private float textExt;//文字间距

	// 圆环的宽度
	private float roundWidth;//外圈宽度

	private float progressWidth;//进度宽度
	private float max;//最大值
	private boolean showText;
	/**
	 * Degrees where the arc begins, in the drawArc convention; the default of −90 starts it at 12
	 * o'clock and it sweeps clockwise.
	 */
	private int startAngle;

	private float progress;
	private int progressStyle;//0 空心, 1 实心
    private int centerFillColor;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		circleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_circleColor_round, Color.RED);
		circleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_circleProgressColor_round, Color.GREEN);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor_round, Color.GREEN);
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize_round, 12);
        progressText = mTypedArray.getString(R.styleable.RoundProgressBar_progressText_round);
        textExt = mTypedArray.getDimension(R.styleable.RoundProgressBar_textExt_round,4);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth_round, 5);
		progressWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_progressWidth_round,1);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max_round, 100);
		showText = mTypedArray.getBoolean(R.styleable.RoundProgressBar_showText_round, true);
		progressStyle = mTypedArray.getInt(R.styleable.RoundProgressBar_progressStyle_round, 0);
        startAngle = mTypedArray.getInt(R.styleable.RoundProgressBar_startAngle_round, -90);
        // A centre color of 0 (fully transparent) is treated as no fill.
        centerFillColor = mTypedArray.getColor(R.styleable.RoundProgressBar_centerFillCorlor, 0);

		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Only the width sets the geometry: centre serves as both x and y, so the circle sits in
		// the top square of the view.
		int centre = getWidth() / 2; // 获取圆心的x坐标

		// Pulling in by half the stroke keeps the ring inside the view: width 200 and roundWidth 5
		// give a centre of 100 and a radius of 97.
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径

		paint.setColor(circleColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
		
		// The fill radius, centre − roundWidth, is the ring's inner edge (95 in the example
		// above), so the fill stays inside without covering the ring.
		if( centerFillColor != 0 ) {
			paint.setAntiAlias(true);
			paint.setColor(centerFillColor);
			paint.setStyle(Paint.Style.FILL);
			// 画大圆的颜色
			canvas.drawCircle(centre, centre, (int) (centre - roundWidth), paint);
		}

		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL); // the ring left it STROKE; text is drawn filled
		paint.setColor(textColor);
		paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // A baseline at centre + line height / 2 − descent, with line height = descent − ascent,
        // puts the middle of one text line on the circle's centre.
        int top = (int) fontMetrics.descent;
        int offset = (int) (fontMetrics.descent - fontMetrics.ascent);
        switch (mode) {
            case 0:
                String textProgress;
                if(TextUtils.isEmpty(progressText)){
                    // With max 100 the value is already the percent; otherwise it is scaled, e.g.
                    // progress 3 of max 4 gives 75.0%, since floats print with a decimal.
                    if(max == 100) {
                        textProgress = progress + "%";
                    }else {
                        textProgress = progress*100/max + "%";
                    }
                    float textWidth = paint.measureText(textProgress); // 测量字体宽度，我们需要根据字体法的宽度设置在圆环中间
                    if (showText && progressStyle == 0) {
                        canvas.drawText(textProgress, centre - textWidth / 2, centre + offset / 2 - top, paint);
                    }
                }else{
                    String text1 = progressText;
                    String text2 =  PaperFormatUtils.formatScore(progress) + "/"+ PaperFormatUtils.formatScore(max);
                    float textWidth1 = paint.measureText(text1);
                    float textWidth2 = paint.measureText(text2);
                    float startX1,startX2;
                    // Both lines are centred: the wider one starts at centre − width / 2 and the
                    // narrower one is indented by half the difference, e.g. widths 80 and 40 with
                    // a centre of 100 give x 60 and 80.
                    if(textWidth2 > textWidth1) {
                        startX2 = centre - textWidth2  / 2;
                        startX1 = startX2 + (textWidth2 - textWidth1)/2;
                    }else{
                        startX1 = centre - textWidth1  / 2;
                        startX2 = startX1 + (textWidth1 - textWidth2)/2;
                    }
                    // progressText ends textExt/2 above the centre and the ratio line begins
                    // textExt/2 below it, leaving a gap of textExt between them.
                    if (showText && progressStyle == 0) {
                        canvas.drawText(text1, startX1, centre - textExt/2 - top, paint); // 画出文字
                        canvas.drawText(text2, startX2, centre + offset+ textExt/2 - top, paint); // 画出进度/最大值
                    }
                }
                break;
            case 1:
                if(!TextUtils.isEmpty(progressText)) {
                    float text1Width = paint.measureText(progressText);
                    if (showText && progressStyle == 0) {
                        canvas.drawText(progressText, centre - text1Width / 2, centre + offset/2 - top, paint);
                    }
                }
                break;
        }

		// The arc's stroke is centred on radius2, so its outer edge meets the view edge, like the
		// ring's.
		int radius2 = (int) (centre - progressWidth / 2); // 小圆的半径

		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(progressWidth); // 设置进度的宽度
		paint.setColor(circleProgressColor); // 设置进度颜色
		RectF oval = new RectF(centre - radius2, centre - radius2, centre
                + radius2, centre + radius2); // 用于定义的圆弧的形状和大小的界限

		// 设置进度是实心还是空心
		switch (progressStyle) {
		case 0: {
			paint.setStyle(Paint.Style.STROKE);
			// The sweep is the fraction of a full turn: progress 25 of max 100 covers 90 degrees
			// clockwise from startAngle.
			canvas.drawArc(oval, startAngle, 360* progress / max, false, paint); // 根据进度画圆弧
			break;
		}
		case 1: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// A filled pie wedge, with useCenter true; nothing is drawn at progress 0.
			if (progress != 0)
				canvas.drawArc(oval, startAngle, 360 * progress / max, true, paint); // 根据进度画圆弧
			break;
		}
		}

	}

	public synchronized float getMax() {
		return max;
	}

	public synchronized void setMax(float max) {
		// Rejects only negative values; a stored progress above a smaller new max is kept, and no
		// redraw is requested.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized float getProgress() {
		return progress;
	}

	public synchronized void setProgress(float progress) {
		// Rejects negative values, clamps values above max (120 with max 100 stores 100) and
		// requests a redraw with postInvalidate, which may be called from any thread.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

	public int getCircleColor() {
		return circleColor;
	}

	/**
	 * This and the other color, size, width and text setters store the value without invalidating,
	 * so it shows at the next draw.
	 */
	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public int getCircleProgressColor() {
		return circleProgressColor;
	}

	public void setCircleProgressColor(int circleProgressColor) {
		this.circleProgressColor = circleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getTextExt() {
		return textExt;
	}

	public void setTextExt(float textExt) {
		this.textExt = textExt;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public float getProgressWidth() {
		return progressWidth;
	}

	public void setProgressWidth(float progressWidth) {
		this.progressWidth = progressWidth;
	}

    public String getProgressText() {
        return progressText;
    }

    public void setText(String text) {
        progressText = text;
    }


    public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		// 0 or 1 selects a text layout in onDraw; no redraw is requested.
		this.mode = mode;
	}

}
