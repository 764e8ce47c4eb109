/*
 * Supplies images for Html-built text: getDrawable returns an empty FittedBitmapDrawable at once
 * and requests the URL from the Volley ImageLoader; when the bitmap arrives the listener sizes it,
 * fills that drawable and re-sets the TextView's text so layout picks up the new bounds.
 */
package com.talverio.html;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pep.evaluation.R;
import com.talverio.util.AppUtils;

public class HtmlImageGetter implements Html.ImageGetter {
	private int unitPixel;
	private int imageWidthLimit;
	private TextView textView;
	private ImageLoader imageLoader;

	public HtmlImageGetter(TextView textView, ImageLoader loader) {
		this.textView = textView;
		this.unitPixel = textView.getResources().getDimensionPixelSize(R.dimen.unit_pixel);
		this.imageWidthLimit = textView.getResources().getDimensionPixelSize(
				R.dimen.image_width_limit);
		this.imageLoader = loader;
	}

	@Override
	public Drawable getDrawable(String source) {
		// Non-http sources get null, so Html shows no image for them.
		if (!AppUtils.isHttpUrl(source)) {
			return null;
		}

		final FittedBitmapDrawable drawable = new FittedBitmapDrawable();
		imageLoader.get(source, new ImageLoader.ImageListener() {

			// Load errors are ignored, leaving the drawable empty with zero bounds.
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
				if (imageContainer == null)
					return;

				Bitmap bitmap = imageContainer.getBitmap();
				if (bitmap == null) {
					return;
				}

				// Scale image.
				int width = bitmap.getWidth() * unitPixel;
				int height = bitmap.getHeight() * unitPixel;

				//此处应该注意： textView未显示时，无法获取到长度，
				//因此，此处也应该设置默认显示长度
				int widthLimit = textView.getWidth() > 0 ? textView.getWidth() : imageWidthLimit;
				//   这里是防止图片显示的宽度超过最大长度
				widthLimit = widthLimit < imageWidthLimit ? widthLimit : imageWidthLimit; 

				if (width > widthLimit) {
					float scale = (float) width / widthLimit;
					height /= scale;
					width = widthLimit;
				}
				drawable.setBitmap(bitmap);
				drawable.setBounds(0, 0, width, height);

				// Re-set the text so the loaded image gets laid out.
				textView.invalidate();
				textView.setText(textView.getText());
			}
		});
		return drawable;
	}

}
