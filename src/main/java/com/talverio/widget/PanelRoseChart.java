/*
 * Draws a rose chart: onDraw splits the full circle into equal wedges, one per entry in percents,
 * and grows each wedge's radius from innerRadius toward radius by that entry's percentage. Each
 * wedge gets a two-part leader line from its middle angle out to the left or right edge of the
 * view. Its label is drawn under the horizontal part and its formatted percentage above it.
 * computeLeaderLine and computeLabelPosition pick the side from the same normalized angle. The
 * three setters only store arrays, and percents drives the loop, so labels and colors need at
 * least as many entries as percents.
 */
package com.talverio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.pep.evaluation.R;
import com.talverio.util.GeometryUtil;
import com.talverio.util.PaperFormatUtils;

public class PanelRoseChart extends View{

    private float[] percents;//百分比 如 25.5 为 25.5%
    private String[] percentLabels;//标签 如 优秀

    private final float[] defaultPercents = new float[]{100,30,10.8f,80};
    private final String[] defaultLabels = new String[]{"优秀","良好","及格","其它"};
    private final int[] defaultColors = new int[]{0xfffe8081,0xffafa9ff,0xff33d5c5,0xffffc65d};

    private int[] colors;//颜色

    private int screenWidth;
    private int screenHeight;

    /**
     * Degrees where the first wedge begins, in the Canvas.drawArc convention (0 points along +x
     * and angles grow clockwise on screen); the default is 0.
     */
    private float startAngle;//起始角
    /**
     * Radius reached by a 100 % value; innerRadius is where a 0 % value ends.
     */
    private int radius;//半径
    private int innerRadius;//内圆半径
    /**
     * Sets the slanted leader part, which runs from half of this value past the wedge edge to
     * twice this value past it.
     */
    private int labelOffset;//标签偏移量

    private float labelTextSize;//文字大小
    private int centerColor;//内圆颜色
    private int labelColor;//标签文字颜色
    private int lineWidth;

    Paint sectorPaint;
    Paint linePaint;
    Paint textPaint;

    /**
     * Takes the same defaults as a layout without the chart's attributes.
     */
    public PanelRoseChart(Context context) {
        this(context, null);
    }

    public PanelRoseChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A default passed to getDimensionPixelSize is returned unscaled, so an absent radius is 200
     * px on every density. initPaints runs only after the fields are read, because it copies
     * lineWidth, labelTextSize and labelColor into the paints.
     */
    public PanelRoseChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PanelRoseChart);
        startAngle = attributes.getFloat(R.styleable.PanelRoseChart_startAngle, 0f);
        radius = attributes.getDimensionPixelSize(R.styleable.PanelRoseChart_radius, 200);
        innerRadius = attributes.getDimensionPixelSize(R.styleable.PanelRoseChart_innerRadius, 40);
        labelOffset = attributes.getDimensionPixelSize(R.styleable.PanelRoseChart_labelOffset, 40);
        labelTextSize = attributes.getDimensionPixelSize(R.styleable.PanelRoseChart_labelTextSize, 32);
        centerColor = attributes.getColor(R.styleable.PanelRoseChart_centerColor, Color.WHITE);
        labelColor = attributes.getColor(R.styleable.PanelRoseChart_labelColor, Color.BLACK);
        lineWidth = attributes.getDimensionPixelSize(R.styleable.PanelRoseChart_lineWidth, 2);
        attributes.recycle();

        initPaints();
    }

    /**
     * Builds the paints once: stroke width, text size and text color are fixed here, and onDraw
     * changes only the sector and line colors per wedge.
     */
    private void initPaints() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        sectorPaint = new Paint();
        sectorPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(labelTextSize);
        textPaint.setColor(labelColor);
    }

    /**
     * 设置百分比
     * 数据格式: new float[]{25.5f,50,69.8f,89}
     */
    public void setPercent(float percents[]) {
        // Keeps the caller's array and does not invalidate, so a change shows at the next draw; a
        // value above 100 gives a wedge longer than radius, e.g. 150 gives 40 + 160 × 1.5 = 280 px
        // with the defaults.
        this.percents = percents;
    }

    /**
     * 设置标签
     * 数据格式: new String[]{"优秀","良好","及格","其它"}
     */
    public void setPercentLabel(String labels[]) {
        // percentLabels[i] is drawn for percents[i]; the array is read only in onDraw.
        this.percentLabels = labels;
    }

    /**
     * 设置颜色
     * 数据格式: new int[]{0xff00000,0xff00000,0xff00000,0xff00000}
     */
    public void setColor(int[] colors) {
        // colors[i] fills wedge i and its leader lines, while the text keeps labelColor.
        this.colors = colors;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // All three arrays are needed; if any is null or empty, nothing is drawn, not even the
        // inner circle.
        if (percents == null || percents.length <= 0) {
            return;
        }

        if (percentLabels == null || percentLabels.length <= 0) {
            return;
        }

        if (colors == null || colors.length <= 0) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        float centerX = width/2;
        float centerY = height/2;


        float leftX = centerX - radius;
        float topY = centerY - radius;
        float rightX = centerX + radius;
        float bottomY = centerY + radius;
        RectF bounds = new RectF(leftX, topY, rightX,bottomY);

        // currAngle advances by the rounded sweep on each pass, so the wedges lie end to end; with
        // 7 values the last one ends 360.01 degrees past startAngle.
        float currAngle = startAngle;
        // Each sweep is 360/percents.length rounded to two decimals, e.g. 4 values give 90 and 7
        // give 51.43.
        float signleSweepAngle = (float) Math.round(360f/percents.length*100)/100;
        // Half a sweep aims each leader at the middle of its arc: with 4 values and startAngle 0,
        // the leaders go out at 45, 135, 225 and 315 degrees.
        float offsetAngle = signleSweepAngle/2;

        int radiusMove = radius - innerRadius;

        PointF center = new PointF(centerX, centerY);

        for(int i = 0 ; i < percents.length ; i++) {
            // With the defaults of 200 and 40 px, radiusMove is 160, so 30 % gives 40 + 48 = 88 px
            // and 100 % gives the full 200; the result is rounded to two decimals.
            float sectorRadius = Math.round((innerRadius+radiusMove*(percents[i]/100))*100)/100.0f; //扇形半径
            float sectorLeftX = centerX - sectorRadius;
            float sectorTopY = centerY - sectorRadius;
            float sectorRightX = centerX + sectorRadius;
            float sectorBottomY = centerY + sectorRadius;
            RectF sectorBounds = new RectF(sectorLeftX, sectorTopY, sectorRightX,sectorBottomY);

            sectorPaint.setColor(colors[i]);
            linePaint.setColor(colors[i]);
            // useCenter true closes the arc through the centre, which makes a filled wedge; the
            // inner circle drawn after the loop covers its tip.
            canvas.drawArc(sectorBounds, currAngle, signleSweepAngle, true, sectorPaint);


            // Both points lie on the wedge's middle ray: with the default labelOffset of 40, the
            // slanted line starts 20 px and ends 80 px past the wedge's edge.
            PointF linePointf = GeometryUtil.offsetPoint(
                    center, currAngle + offsetAngle, sectorRadius + labelOffset/2);
            PointF sectorPointf = GeometryUtil.offsetPoint(
                    center, currAngle + offsetAngle, sectorRadius + labelOffset*2);
            canvas.drawLine(linePointf.x, linePointf.y, sectorPointf.x, sectorPointf.y, linePaint);

            // The horizontal leader and the labels below are only placed when the middle angle,
            // taken into 180–540, falls strictly inside 180–270, 270–360, 360–450 or 450–540. The
            // exact boundaries leave them at zeros.
            RectF horizontalLine = computeLeaderLine(currAngle + offsetAngle, sectorPointf);
            // The horizontal part runs from the end of the slanted line to x 0 or to the view's
            // width.
            canvas.drawLine(horizontalLine.left, horizontalLine.top, horizontalLine.right, horizontalLine.bottom, linePaint);

            //横线上的字
            PointF textPointf = computeLabelPosition(currAngle + offsetAngle, sectorPointf, percentLabels[i], false);
            canvas.drawText(percentLabels[i], textPointf.x, textPointf.y, textPaint);

            //百分比
            String percent = PaperFormatUtils.formatScore(percents[i]) + "%";
            PointF percentPointf = computeLabelPosition(currAngle + offsetAngle, sectorPointf, percent, true);
            canvas.drawText(percent, percentPointf.x, percentPointf.y, textPaint);

            currAngle += signleSweepAngle;
        }

        // 画内圆
        float centerCircleRadius = innerRadius*0.9f;
        if( centerCircleRadius >= 1.0f ) {
            sectorPaint.setColor(centerColor);
            canvas.drawCircle(centerX, centerY, centerCircleRadius, sectorPaint);
        }
    }

    /**
     * 计算标签字号座标
     * @param startAngle 起始角度
     * @param sectorPointf 导示线端点
     * @param text 标签文字
     * @param isPercent 是否是百分比
     */
    private PointF computeLabelPosition(double startAngle, PointF sectorPointf, String text, boolean isPercent) {
        PointF result = new PointF();
        startAngle = ((startAngle - 180) % 360 + 360) % 360 + 180; // the same direction within 180–540, e.g. 45 is 405

        // The baseline is offset from the leader's y. A percent string gets y − descent, so it
        // sits on the line. A label also gets one line height (descent − ascent), so its top lands
        // on the line and it hangs below.
        int width = getWidth();
        float textWidth = textPaint.measureText(text);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int top = (int) fontMetrics.descent;
        int offset = (int) (fontMetrics.descent - fontMetrics.ascent);
        float offsetY;
        if (isPercent) {
            offsetY = -top;
        }else {
            offsetY = -top+offset;
        }

        // Angles 180–270 and 450–540 (the same directions as 90–180) place the text at x 0; angles
        // 270–450 make it end at the right edge, e.g. width 720 and text 60 wide give x 660.
        if(startAngle > 180 && startAngle < 270) {
            result.set(0, sectorPointf.y + offsetY);
        }else if(startAngle > 270 && startAngle < 360) {
            result.set(width-textWidth,sectorPointf.y + offsetY);
        }else if(startAngle > 360 && startAngle < 450) {
            result.set(width-textWidth, sectorPointf.y + offsetY);
        }else if(startAngle > 450 && startAngle < 540) {
            result.set(0, sectorPointf.y + offsetY);
        }

        return result;
    }

    /**
     * 计算导示线座标
     * @param startAngle 起始角度
     * @param sectorPointf 导示线端点
     */
    private RectF computeLeaderLine(double startAngle, PointF sectorPointf) {
        RectF result = new RectF();
        startAngle = ((startAngle - 180) % 360 + 360) % 360 + 180; // the same direction within 180–540, e.g. 45 is 405

        int width = getWidth();

        // The RectF only carries two endpoints with equal y: for the first and last ranges the
        // line runs from x 0 to the leader end, and for the middle two it runs from the leader end
        // to the view's width.
        if(startAngle > 180 && startAngle < 270) {
            result.set(0,sectorPointf.y,sectorPointf.x,sectorPointf.y);
        }else if(startAngle > 270 && startAngle < 360) {
            result.set(sectorPointf.x,sectorPointf.y, width,sectorPointf.y);
        }else if(startAngle > 360 && startAngle < 450) {
            result.set(sectorPointf.x,sectorPointf.y, width,sectorPointf.y);
        }else if(startAngle > 450 && startAngle < 540) {
            result.set(0,sectorPointf.y,sectorPointf.x,sectorPointf.y);
        }

        return result;
    }
}
