/*
 * Horizontal step indicator built from Layout nodes, each an inflated icon and caption with a left
 * and a right connector line. setState maps a state string to finished steps in green and one
 * running step in orange. It does this through setFinsh and setRunning, which each recolour a node
 * together with the left line of the node after it. The constructors fix the node count, and
 * setState indexes children 0 to 3, so at least four nodes must exist.
 */
package com.zenlevio.ivd.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.ivd.R;

public class TimeLineView extends LinearLayout {
	public static final int CREATE = 0;
	public Click mClick;
	private String state;
	private OnClickListener onClickListener;

	/**
	 * Node 0 gets no caption; nodes 1 to 3 carry the three step captions.
	 */
	public TimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 4; i++) {
			Layout layout = new Layout(context);
			if (i == 1) {
				layout.setText("会诊资料");
			}
			if (i == 2) {
				layout.setText("确认专家");
			}
			if (i == 3) {
				layout.setText("预约成功");
			}
			addView(layout);
		}
	}

	/**
	 * Five uncaptioned nodes; setState only styles the first four, so node 4 keeps its inflated
	 * look.
	 */
	public TimeLineView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 5; i++) {
			Layout layout = new Layout(context);
			addView(layout);
		}
	}

	public void setOnClick(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Nothing is reset first, so each call only adds colours on top of the previous state, and an
	 * unknown string changes nothing. Example: expert makes nodes 0 and 1 green with the finished
	 * icon, node 2 orange with the running icon, and node 3 gray with the unfinished icon.
	 */
	public void setState(String state) {
		this.state = state;
		if ("basic".equals(state)) {
			setRunning((Layout) getChildAt(0), (Layout) getChildAt(1));
		} else if ("consultation".equals(state)) {
			setFinsh((Layout) getChildAt(0), (Layout) getChildAt(1));
			setRunning((Layout) getChildAt(1), (Layout) getChildAt(2));
		} else if ("expert".equals(state)) {
			setFinsh((Layout) getChildAt(0), (Layout) getChildAt(1));
			setFinsh((Layout) getChildAt(1), (Layout) getChildAt(2));
			setRunning((Layout) getChildAt(2), (Layout) getChildAt(3));
		} else if ("success".equals(state)) {
			setFinsh((Layout) getChildAt(0), (Layout) getChildAt(1));
			setFinsh((Layout) getChildAt(1), (Layout) getChildAt(2));
			setFinsh((Layout) getChildAt(2), (Layout) getChildAt(3));
			// For success, node 0 is passed as the next node, so setRunning turns node 0's text
			// and left line gray, but its state check keeps node 0's finished icon.
			setRunning((Layout) getChildAt(3), (Layout) getChildAt(0));
		}
	}

	/**
	 * Every call also hides node 3's right line and node 0's left line, which requires children 0
	 * and 3 to be Layout nodes.
	 */
	public void setRunning(Layout node, Layout nextNode) {
		node.setRightColor(getResources().getColor(R.color.gray));
		node.setTextColor(getResources().getColor(R.color.orange));
		node.setImage(getResources().getDrawable(R.drawable.running_icon));
		nextNode.setLeftColor(getResources().getColor(R.color.gray));
		nextNode.setTextColor(getResources().getColor(R.color.gray));
		if (!"success".equals(state)) {
			nextNode.setImage(getResources().getDrawable(R.drawable.unfinished_icon));
		}
		((Layout) getChildAt(3)).setRightLineShow(false);
		((Layout) getChildAt(0)).setLeftLineShow(false);
	}

	/**
	 * Colouring the next node's left line as well makes the connector between the two nodes green
	 * on both halves.
	 */
	public void setFinsh(Layout node, Layout nextNode) {
		node.setRightColor(getResources().getColor(R.color.green));
		node.setLeftColor(getResources().getColor(R.color.green));
		node.setTextColor(getResources().getColor(R.color.green));
		node.setImage(getResources().getDrawable(R.drawable.finsh_icon));
		nextNode.setLeftColor(getResources().getColor(R.color.green));
	}

	/**
	 * Only the one-argument constructor inflates the child views; a node made with the
	 * two-argument constructor has null views, so its setters cannot be used.
	 */
	public class Layout extends LinearLayout {

		private ImageView middleImageView;
		private TextView textView;
		private View leftLine, rightLine;

		public Layout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public Layout(Context context) {
			super(context);
			// Inflated with a null parent and then added as the only child, so the layout params
			// of the XML root are not applied.
			FrameLayout frameLayout = (FrameLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.time_line_layout, null);
			middleImageView = (ImageView) frameLayout.findViewById(R.id.time_line_middle_image);
			textView = (TextView) frameLayout.findViewById(R.id.time_line_follow_tv);
			leftLine = frameLayout.findViewById(R.id.time_line_left_line);
			rightLine = frameLayout.findViewById(R.id.time_line_right_line);
			addView(frameLayout);
		}

		public void setText(String text) {
			textView.setText(text);
		}

		public void setTextColor(int color) {
			textView.setTextColor(color);
		}

		public void setImage(Drawable drawable) {
			middleImageView.setImageDrawable(drawable);
		}

		public void setLeftLineShow(boolean isShow) {
			leftLine.setVisibility(View.INVISIBLE);
		}

		public void setRightLineShow(boolean isShow) {
			rightLine.setVisibility(View.INVISIBLE);
		}

		public void setLeftColor(int color) {
			leftLine.setBackgroundColor(color);
		}

		public void setRightColor(int color) {
			rightLine.setBackgroundColor(color);
		}
	}

	public interface Click {
		public void setClick(String state);
	}

}
