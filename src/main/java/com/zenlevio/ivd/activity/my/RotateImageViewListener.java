/*
 * Expands a description TextView from one line to its full length, or collapses it again, when the
 * arrow image is clicked, and turns the arrow half a circle each way. Call visibility() after the
 * text is set, so the arrow appears only when there is more than one line to expand. onClick keeps
 * isExpand and the single-line mode in step.
 */
package com.zenlevio.ivd.activity.my;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class RotateImageViewListener implements View.OnClickListener {
	boolean isExpand;
	/**
	 * Line count of the collapsed state; the arrow is shown only when the text has more lines than
	 * this.
	 */
	int maxDescripLine =1;

	private TextView descriptionView;
	private ImageView expandView;

	public RotateImageViewListener(TextView descriptionView, ImageView expandView) {
		this.descriptionView = descriptionView;
		this.expandView = expandView;
	}

	public void visibility() {
		// Posted so that getLineCount runs after the TextView is laid out; before layout the count
		// does not yet reflect the wrapped text.
		descriptionView.post(new Runnable() {
			@Override
			public void run() {
				expandView.setVisibility(descriptionView.getLineCount() > maxDescripLine ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		isExpand = !isExpand;

		descriptionView.clearAnimation();
		final int startValue = descriptionView.getHeight();
		final int durationMillis = 350;

		if (isExpand) {
			final int endValue = descriptionView.getLineHeight() * descriptionView.getLineCount();
			RotateAnimation animation = new RotateAnimation(0.0f, 180.0f,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
			animation.setDuration(durationMillis);
			// fillAfter keeps the arrow at its end angle, 180 when expanded and 0 when collapsed,
			// instead of snapping back.
			animation.setFillAfter(true);
			expandView.startAnimation(animation);
			descriptionView.setSingleLine(false);
		} else {
			final int endValue = descriptionView.getLineHeight() * maxDescripLine;
			RotateAnimation animation = new RotateAnimation(180.0f, 0.0f,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
			animation.setDuration(durationMillis);
			animation.setFillAfter(true);
			expandView.startAnimation(animation);
			descriptionView.setSingleLine(true);
		}
	}
}
