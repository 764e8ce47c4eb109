/*
 * A drawing surface that records finger strokes as Stroke objects drawn over an optional
 * background bitmap. In draw mode, touch events build a smoothed path in currentPath; on release,
 * its points become a Stroke appended to strokes. onDraw repaints the background, every stored
 * stroke and then the stroke in progress. In eraser mode, a tap removes the stored stroke nearest
 * the finger if it lies within deleteCheckDistance. Undo moves the last stroke into undoneStrokes,
 * redo moves it back, and any new stroke empties the redo list. saveToFile renders the same
 * content into a bitmap and writes it to a file.
 */
package com.talverio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talverio.util.CurveUtils;
import com.talverio.util.DrawUtils;
import com.talverio.util.FileUtils;
import com.talverio.util.Stroke;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PaintView extends View {

	private boolean editMode;
	private int paintType;
	private int paintColor;
	private int paintWidth;
	private boolean eraserMode;
	// true 时当前笔画以清除模式绘制，即以划线方式擦除
	private boolean newEraserMode;
	/**
	 * Largest distance from a tap at which the nearest stroke is still erased; it defaults to 64
	 * in init.
	 */
	private int deleteCheckDistance;

	private ArrayList<Stroke> strokes;
	private ArrayList<Stroke> undoneStrokes;
	private Paint strokePaint;
	private Paint eraserPaint;
	private PorterDuffXfermode drawXfermode;
	private PorterDuffXfermode eraserXfermode;

	private Path currentPath;
	private ArrayList<PointF> currentPoints;
	private float lastX;
	private float lastY;
	private float downX;
	private float downY;
	/**
	 * Margin added around a path's bounds when invalidating, so the width of the line is repainted
	 * too; setPaintWidth keeps it equal to the pen width.
	 */
	private int dirtyPadding = 16;
	private RectF tmpRect;
	private Rect dirtyRect;
	private Matrix bgMatrix;

	private Bitmap bgImage;
	private Paint bgPaint;
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;

	public PaintView(Context context) {
		super(context);
		init();
	}

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setEditMode(boolean mode) {
		editMode = mode;
	}

	/**
	 * 设置画笔类型
	 * 
	 * @param paintType
	 */
	public void setPaintType(final int paintType) {
		this.paintType = paintType;

		switch (this.paintType) {
		// Type 1 is a translucent pen with alpha 95 of 255, about 37% opacity; any other type is
		// fully opaque.
		case 1:
			strokePaint.setAlpha(95);
			break;
		default:
			strokePaint.setAlpha(255);
			break;
		}
		postInvalidate();
	}

	public int getPaintType() {
		return this.paintType;
	}

	/**
	 * 设置画笔粗细
	 * 
	 * @param paintWidth
	 *            画笔宽度
	 */
	public void setPaintWidth(int paintWidth) {
		// A width of zero or below falls back to 16; for example, 0 gives 16.
		this.paintWidth = paintWidth > 0 ? paintWidth
				: 16;
		this.dirtyPadding = this.paintWidth;

		strokePaint.setStrokeWidth(this.paintWidth);
		postInvalidate();
	}

	public int getPaintWidth() {
		return this.paintWidth;
	}

	/**
	 * 设置画笔颜色
	 * 
	 * @param paintColor
	 *            新画笔颜色
	 */
	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;

		strokePaint.setColor(this.paintColor);
		// 根据笔画状态进行重置
		setPaintType(this.paintType);
		postInvalidate();
	}

	public int getPaintColor() {
		return paintColor;
	}

	/**
	 * 设置橡皮擦模式
	 * 
	 * @param flag
	 *            true: 打开橡皮擦，false：关闭橡皮擦
	 */
	public void setEraserMode(boolean flag) {
		eraserMode = flag;
	}

	public boolean isEraserMode() {
		return eraserMode;
	}

	public void setNewEraserMode(boolean newEraserMode) {
		this.newEraserMode = newEraserMode;
	}

	/**
	 * 清除所有笔迹及底图
	 */
	public void clear() {
		// This has an effect only while saveToFile holds a cache canvas; at other times
		// cacheCanvas is null.
		clearCacheCanvas();

		//底图也一起清空
		bgImage = null;
		// undoneStrokes is left as it is, so redo can still bring strokes back after a clear.
		if (strokes != null) {
			if (!strokes.isEmpty()) {

				strokes.clear();
			}
		}

		postInvalidate();
	}

	public void setDeleteCheckDistance(int distance) {
		this.deleteCheckDistance = distance;
	}

	public int getDeleteCheckDistance() {
		return this.deleteCheckDistance;
	}

	public void setStrokeData(ArrayList<Stroke> strokeData) {
		// The previous list is emptied in place, so any reference to it from getStrokeData also
		// becomes empty. The new list is kept by reference, and null is accepted, which undo,
		// eraseStrokeAt and saveToFile check for.
		if (this.strokes != null) {
			if (!this.strokes.isEmpty()) {

				this.strokes.clear();
			}
		}
		this.strokes = strokeData;
	}

	public ArrayList<Stroke> getStrokeData() {
		return this.strokes;
	}

	/**
	 * 撤销前一污迹
	 */
	public boolean undo() {
		if (strokes == null) {
			return false;
		}

		if (strokes.isEmpty()) {
			return false;
		}

		// With strokes [A,B,C], undo leaves [A,B] and undone [C]; a second undo leaves [A] and
		// [B,C], and redo then restores B first.
		Stroke undoStroke = strokes.remove(strokes.size() - 1);
		undoneStrokes.add(0, undoStroke);

		postInvalidate();
		return true;
	}

	/**
	 * 重做前一污迹
	 */
	public boolean redo() {
		if (undoneStrokes == null) {
			return false;
		}

		if (undoneStrokes.isEmpty()) {
			return false;
		}

		Stroke redoStroke = undoneStrokes.remove(0);
		strokes.add(redoStroke);

		postInvalidate();
		return true;
	}

	public boolean saveToFile(String filePath) {
		// The view must already be laid out with a non-zero size, because Bitmap.createBitmap
		// rejects a width or height of zero.
		cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);
		boolean bgSaved = false;
		if (this.bgImage != null) {
			cacheCanvas.drawBitmap(this.bgImage, bgMatrix, bgPaint);
			bgSaved = FileUtils.saveBitmap(cacheBitmap, filePath);
		} else {
			cacheCanvas.drawColor(Color.TRANSPARENT);// 清除背景
			FileUtils.saveBitmap(cacheBitmap, filePath);
		}
		// The file is written once for the background and again with strokes; it returns whether
		// the last write succeeded, and false for no background and no strokes. The bitmap is
		// recycled either way.
		if (strokes != null) {
			if (!strokes.isEmpty()) {
				drawContent(cacheCanvas, false);
				boolean success = FileUtils.saveBitmap(cacheBitmap, filePath);
				if (cacheBitmap != null) {
					if (!cacheBitmap.isRecycled()) {
						cacheBitmap.recycle();
					}
				}
				cacheBitmap = null;
				cacheCanvas = null;
				return success;
			}
		}
		cacheBitmap.recycle();
		cacheBitmap = null;
		cacheCanvas = null;
		return bgSaved;
	}

	/**
	 * 设置当前的背景底图
	 * 
	 * @param bgImage
	 */
	public void setBgImage(Bitmap bgImage) {
		this.bgImage = bgImage;
		postInvalidate();
	}

	public Bitmap getBgImage() {
		return this.bgImage;
	}

	private void clearCacheCanvas() {
		if (cacheCanvas != null) {
			Paint clearPaint = new Paint();
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			cacheCanvas.drawPaint(clearPaint);
		}
	}

	private void init() {
		// A software layer gives the view its own offscreen buffer, so strokes drawn with the
		// CLEAR xfermode remove pixels only from this view's content.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		bgMatrix = new Matrix();
		bgPaint = new Paint(Paint.DITHER_FLAG);
		currentPath = new Path();
		currentPoints = new ArrayList<PointF>();
		strokes = new ArrayList<Stroke>();
		undoneStrokes = new ArrayList<Stroke>();
		editMode = true;
		// These defaults must be set before createStrokePaint, which reads paintType, paintWidth
		// and paintColor.
		paintType = 0;
		paintWidth = 16;
		paintColor = Color.BLUE;
		eraserMode = false;
		deleteCheckDistance = 64;

		strokePaint = createStrokePaint();
		eraserPaint = createEraserPaint();
		dirtyRect = new Rect();
		tmpRect = new RectF();

		drawXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
		eraserXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	}

	private Paint createStrokePaint() {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAlpha(paintType == 0 ? 255 : 95);
		paint.setStrokeWidth(paintWidth);
		paint.setColor(paintColor);
		return paint;
	}

	private Paint createEraserPaint() {
		Paint paint = createStrokePaint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		return paint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (this) {
			canvas.save();
			drawContent(canvas, false);
			canvas.restore();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When editing is off, false is returned so that touches go to the parent views.
		if (!editMode) {
			return false;
		}

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isEraserMode()) {// 橡皮擦模式
				lastX = x;
				lastY = y;
			} else {
				// Starting a new stroke discards the redo history, so redo cannot insert strokes
				// after it.
				clearUndone(); // 新的笔迹，清除撤销队列
				startStroke(x, y);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isEraserMode()) {
				moveStroke(x, y);
				invalidateRegion(dirtyRect.left, dirtyRect.top,
						dirtyRect.right, dirtyRect.bottom);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isEraserMode()) {
				eraseAt(x, y);
			} else {
				endStroke();
				invalidateRegion(dirtyRect.left, dirtyRect.top,
						dirtyRect.right, dirtyRect.bottom);
			}
			break;
		}
		// Consuming the down event is what brings the following move and up events to this view.
		return true;
	}

	private void startStroke(float x, float y) {
		currentPath.reset();
		currentPath.moveTo(x, y);
		lastX = downX = x;
		lastY = downY = y;

		currentPoints.add(new PointF(x, y));
	}

	private void moveStroke(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// A quadratic segment is added only when the finger has moved at least 2 px on one axis.
		// The last point is the control point and the midpoint is the end point; for example, last
		// (10,10) and new (14,10) give quadTo(10,10,12,10). The raw point is recorded either way.
		if (dx >= 2 || dy >= 2) {
			currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}

		currentPoints.add(new PointF(x, y));

		currentPath.computeBounds(tmpRect, false);
		// The path's bounds cover the whole stroke so far, so the repainted region grows with the
		// stroke.
		dirtyRect.set((int) tmpRect.left - dirtyPadding, (int) tmpRect.top
				- dirtyPadding, (int) tmpRect.right + dirtyPadding,
				(int) tmpRect.bottom + dirtyPadding);

	}

	private void endStroke() {
		currentPath.computeBounds(tmpRect, false);
		dirtyRect.set((int) tmpRect.left - dirtyPadding, (int) tmpRect.top
				- dirtyPadding, (int) tmpRect.right + dirtyPadding,
				(int) tmpRect.bottom + dirtyPadding);
		// The stroke stores the pen's current colour and width together with newEraserMode, so
		// later changes to the pen do not affect strokes already drawn.
		strokes.add(new Stroke(currentPoints, tmpRect, strokePaint.getColor(),
				strokePaint.getStrokeWidth(), newEraserMode));
		currentPath.reset();
		// The list is replaced rather than cleared, so the list handed to the Stroke is not
		// emptied by this view.
		currentPoints = new ArrayList<PointF>();
	}

	/**
	 * 清除撤销队列
	 */
	public void clearUndone() {
		if (undoneStrokes != null) {
			if (!undoneStrokes.isEmpty()) {
				undoneStrokes.clear();
			}
		}
	}

	private void drawContent(Canvas canvas, boolean invalidateAll) {
		if (invalidateAll) {
			DrawUtils.clearCanvas(canvas);
		}
		if (bgImage != null) {
			canvas.drawBitmap(bgImage, bgMatrix, bgPaint);
		}
		DrawUtils.drawStrokes(canvas, strokes);
		// The stroke in progress is previewed with CLEAR when newEraserMode is set; after
		// endStroke, currentPath is empty and nothing is drawn.
		strokePaint
				.setXfermode(newEraserMode ? eraserXfermode : drawXfermode);
		canvas.drawPath(currentPath, strokePaint);
	}

	private void eraseAt(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// The tap is ignored only when the finger moved more than 2 px on both axes. For example,
		// down at (100,100) and up at (110,101) has dx 10 and dy 1, so it still erases at
		// (110,101).
		if (dx > 2 && dy > 2) {
			return;
		}

		if (eraseStrokeAt(x, y)) {
			invalidate();
		}
	}

	private boolean eraseStrokeAt(float x, float y) {
		if (strokes == null) {
			return false;
		}

		boolean erased = false;
		if (!strokes.isEmpty()) {
			ArrayList<IndexedDistance> indexedDistances = new ArrayList<IndexedDistance>();
			int index = 0;
			for (Stroke stroke : strokes) {
				// Each stroke's distance is the shortest distance from the tap to the segments
				// between its points.
				double distance = CurveUtils.minSegmentDistance(
						stroke.getPoints(), x, y);
				indexedDistances.add(new IndexedDistance(index, distance));
				index++;
			}

			if (indexedDistances != null) {
				if (!indexedDistances.isEmpty()) {
					if (indexedDistances.size() > 1) {
						Collections.sort(indexedDistances, distanceComparator);
					}

					// For distances [80,30,50], sorting puts index 1 first; since 30 is at most
					// 64, stroke 1 is removed by position. A removed stroke is not added to
					// undoneStrokes, so undo cannot bring it back.
					if (deleteCheckDistance >= indexedDistances.get(0).distance) {
						strokes.remove(indexedDistances.get(0).index);
						erased = true;
					}
				}
			}
		}

		return erased;
	}

	/**
	 * Pairs a stroke's position in strokes with its distance, so the position survives the sort.
	 */
	private class IndexedDistance {
		public int index;
		public double distance;

		public IndexedDistance(int index, double distance) {
			this.index = index;
			this.distance = distance;
		}
	}

	Comparator<IndexedDistance> distanceComparator = new Comparator<IndexedDistance>() {
		public int compare(IndexedDistance obj1, IndexedDistance obj2) {
			// Equal distances compare as 0, as the sort requires; the first of the sorted list is
			// the nearest stroke.
			return Double.compare(obj1.distance, obj2.distance);
		}
	};

	private void invalidateRegion(int left, int top, int right, int bottom) {
		invalidate(left, top, right, bottom);
	}

	/**
	 * 设置底图图像矩阵，以平移、缩放一些底图内容
	 * 
	 * @param source
	 *            The matrix whose value will be copied into the current bitmap
	 *            matrix
	 * @see View#postInvalidate()
	 */
	private void setMatrix(Matrix source) {
		// The matrix values are copied into bgMatrix, which places the background both in
		// drawContent and in saveToFile.
		this.bgMatrix.set(source);
		this.postInvalidate();
	}

}
