/*
 * Attaches to an ImageView and feeds every touch to a scale detector and a gesture detector. A
 * pinch scales the image matrix around the fingers, clamped between 1x and 3x. A drag pans only
 * while zoomed in and not mid-pinch, and a confirmed single tap goes to OnViewTapListener. cleanup
 * detaches the touch listener and drops the tap listener.
 */
package pts.LianShang.photozoom;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片的双指缩放 (放大后可拖动) 和单击监听, 作用于ImageView的矩阵
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	private static final float MAX_SCALE = 3f;

	private ImageView imageView;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnViewTapListener onViewTapListener;
	private final Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted image, kept within [1, MAX_SCALE]. It is tracked here because
	 * the matrix is never read back.
	 */
	private float scale = 1f;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		scaleDetector = new ScaleGestureDetector(view.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Example: at scale 2.5 with factor 1.5, the raw 3.75 clamps to 3, so
						// postScale applies 3 / 2.5 = 1.2.
						float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
						// The first pinch copies the fitted matrix before switching to MATRIX, so
						// the image continues from its current fit and does not jump to an
						// identity matrix.
						if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
							// 从当前的显示 (适应控件) 开始缩放
							matrix.set(imageView.getImageMatrix());
							imageView.setScaleType(ImageView.ScaleType.MATRIX);
						}
						// Applies only the ratio between the target and current scale, because the
						// matrix already contains the current scale.
						matrix.postScale(target / scale, target / scale, detector.getFocusX(),
								detector.getFocusY());
						scale = target;
						imageView.setImageMatrix(matrix);
						return true;
					}
				});
		gestureDetector = new GestureDetector(view.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// At scale 1 the image stays put, and during a pinch the scale detector
						// alone moves it.
						if (scale > 1f && !scaleDetector.isInProgress()) {
							// dx and dy are the distances scrolled since the last callback and are
							// positive when the finger moves left or up, hence the negation.
							matrix.postTranslate(-dx, -dy);
							imageView.setImageMatrix(matrix);
						}
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (onViewTapListener != null) {
							onViewTapListener.onViewTap(imageView, e.getX(), e.getY());
						}
						return true;
					}
				});
		imageView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Consuming every event, including ACTION_DOWN, lets both detectors receive each whole
		// gesture.
		return true;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		onViewTapListener = listener;
	}

	/**
	 * Detaches only this attacher's touch handling; the matrix and scale type already set on the
	 * view stay.
	 */
	public void cleanup() {
		imageView.setOnTouchListener(null);
		onViewTapListener = null;
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
