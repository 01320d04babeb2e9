/*
 * Builds and runs a dialog whose layout is inflated by the nested Builder, handed to the dialog by
 * build(), and installed in onCreate. Builder setters fill the title, content, list, progress and
 * button views in that inflated tree, and the dialog's own setters later find the same views by id
 * through contentView. When the animated flag is set, the Builder's first layout pass creates the
 * slide-in and slide-out animators and starts the slide-in. Builder buttons and Back then go
 * through finishWithResult, which plays the exit animation before calling the stored listener and
 * dismissing. show and dismiss also report page start and end to the statistics helper when a page
 * name is set.
 */
package com.teltano.loochadroid.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.ListViewUtils;

/**
 * Extends the platform Dialog with the CustomDialog style; Builder creates the instance in its
 * constructor, before any content exists.
 */
public class CustomDialog extends Dialog {

	/**
	 * Listener and button code saved by finishWithResult and replayed by notifyClick.
	 * onBackPressed passes them back unchanged, so a Back press before any button press finishes
	 * with a null listener and -1.
	 */
	private DialogInterface.OnClickListener cancelListener;
	private int whichButton = -1;
	/**
	 * Caller-owned value; the dialog only stores it and returns it.
	 */
	private Object tag;

	/**
	 * Root view supplied by Builder.build, and null until then. Most setters below do nothing
	 * while it is null, but setCustomContent, setProgress, setProgressHeight and setItems
	 * dereference it directly, so build must have run first.
	 */
	private View contentView;

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return this.tag;
	}

	/**
	 * Package-private hook used by Builder.build. It must run before the first show, because
	 * onCreate passes this view to setContentView.
	 */
	CustomDialog setContent(View v) {
		this.contentView = v;
		return this;
	}

	/**
	 * Clears every child of the custom content layout and adds view at full width, so it replaces
	 * any text, list or custom content the Builder put there. Does nothing if the layout has no
	 * such container.
	 */
	public CustomDialog setCustomContent(View view) {
		LinearLayout contentLayout = (LinearLayout) contentView.findViewById(R.id.id_dialog_custom_content_layout);
		if (contentLayout != null) {
			contentLayout.removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			contentLayout.addView(view, params);
		}
		return this;
	}

	private String getResString(int resId) {
		return context.getResources().getString(resId);
	}

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		// Only animated dialogs stretch the window to the full screen (-1 is MATCH_PARENT for both
		// sizes); animateCenterIn measures its positions against the full screen height.
		if (animated) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DeviceUtils.isNotSamsungA5009()) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
			getWindow().setLayout(-1, -1);
		}
	}

	/**
	 * Called from the Builder's first layout pass right after animateCenterIn; on platforms older
	 * than Honeycomb nothing plays.
	 */
	protected void startEnterAnimation() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			restartAnimation();
		}
	}

	@Override
	public void show() {
		// The page start is recorded before showing, so it is logged even when super.show throws
		// and the exception is swallowed below.
		if (!TextUtils.isEmpty(pageName)) {
			StatisticsAgentUtil.onPageStart(getContext(), pageName);
		}
		try {
			super.show();
		} catch (Exception e) {

		}
	}

	@Override
	public void dismiss() {
		// Page end is reported after the window is gone, on every dismiss, including those from
		// list clicks and from the end of the exit animation.
		super.dismiss();
		if (!TextUtils.isEmpty(pageName)) {
			StatisticsAgentUtil.onPageEnd(getContext(), pageName);
		}
	}

	/**
	 * Statistics page name; null or empty turns off both the start report and the end report.
	 */
	String pageName = null;

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	/**
	 * Wires a button after build. findButton maps only BUTTON_POSITIVE and BUTTON_NEGATIVE, so any
	 * other code only reveals the button bar. The new click handler replaces the Builder's, calls
	 * listener with the button code and dismisses at once, without the exit animation.
	 */
	public void setButton(final int button, String text, final DialogInterface.OnClickListener listener) {
		TextView buttonView = findButton(button);
		if (contentView != null) {
			contentView.findViewById(R.id.id_dialog_custom_button_layout).setVisibility(View.VISIBLE);
		}
		if (buttonView != null) {
			buttonView.setText(text);
			buttonView.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != listener) {
						listener.onClick(CustomDialog.this, button);
					}
					dismiss();
				}
			});
		}
	}

	public TextView findButton(int type) {
		TextView buttonView = null;
		if (contentView != null) {
			switch (type) {
				case DialogInterface.BUTTON_POSITIVE:
					buttonView = (TextView) contentView.findViewById(R.id.id_dialog_custom_positive_btn);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					buttonView = (TextView) contentView.findViewById(R.id.id_dialog_custom_negative_btn);
					break;
			}
		}
		return buttonView;
	}

	public void setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	private Context context;

	/**
	 * Takes effect only when Builder.setTextContent inflated the text content layout that holds
	 * id_dialog_content_text.
	 */
	public void setMessage(CharSequence msg) {
		if (contentView != null) {
			TextView contentText = (TextView) contentView.findViewById(R.id.id_dialog_content_text);
			if (contentText != null) {
				contentText.setText(msg);
			}
		}
	}

	public void setMessageSize(int size) {
		if (contentView != null) {
			TextView contentText = (TextView) contentView.findViewById(R.id.id_dialog_content_text);
			if (contentText != null) {
				contentText.setTextSize(size);
			}
		}
	}

	public void setDescription(String desc) {
		if (contentView != null) {
			TextView descriptionText = (TextView) contentView.findViewById(R.id.id_dialog_custom_content_desc_text);
			descriptionText.setVisibility(View.VISIBLE);
			if (descriptionText != null) {
				descriptionText.setText(desc);
			}
		}
	}

	public TextView getDescriptionView() {
		if (contentView != null) {
			return (TextView) contentView.findViewById(R.id.id_dialog_custom_content_desc_text);
		}
		return null;
	}

	public void setMessageRes(int resId) {
		this.setMessage(getResString(resId));
	}

	/**
	 * Example: newProgress 37 on a bar whose max is 200 sets the bar and shows 37 * 100 / 200 =
	 * 18%, because integer division drops the .5.
	 */
	public void setProgress(int newProgress) {
		ProgressBar progressBar = ((ProgressBar) contentView.findViewById(R.id.id_dialog_content_progressbar));
		if (progressBar != null) {
			progressBar.setProgress(newProgress);
			updateProgressText(newProgress, progressBar.getMax());
		}
	}

	/**
	 * Sets the bar height in pixels and also reveals the percentage text, even before any progress
	 * has been set.
	 */
	public void setProgressHeight(int height) {
		ProgressBar progressBar = ((ProgressBar) contentView.findViewById(R.id.id_dialog_content_progressbar));
		ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
		lp.height = height;
		progressBar.setLayoutParams(lp);
		contentView.findViewById(R.id.id_dialog_progress_text).setVisibility(View.VISIBLE);
	}

	/**
	 * maxProgress must be non-zero, because the percentage is integer-divided by it.
	 */
	private void updateProgressText(int progress, int maxProgress) {
		TextView progressText = (TextView) contentView.findViewById(R.id.id_dialog_progress_text);
		if (progressText != null) {
			progressText.setVisibility(View.VISIBLE);
			progressText.setText(String.valueOf(progress * 100 / maxProgress) + "%");
		}
	}

	/**
	 * The list must have been set up with a ChoiceListAdapter (through Builder.setItems,
	 * setSingleChoiceItems or setChoiceList), because the adapter is cast to that type to swap in
	 * the new items. The click handler replaces the Builder's and dismisses at once.
	 */
	public void setItems(String[] items, final DialogInterface.OnClickListener listener) {
		ListView listView = (ListView) contentView.findViewById(R.id.id_dialog_content_list);
		if (listView != null) {
			((ChoiceListAdapter) listView.getAdapter()).setItems(items);
			ListViewUtils.setListViewHeight(listView, 0);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (null != listener) {
						listener.onClick(CustomDialog.this, position);
					}
					dismiss();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult(cancelListener, whichButton);
	}

	/**
	 * Set only through Builder.setCancelable; read by onCreate, animateCenterIn, restartAnimation
	 * and finishWithResult. The animators exist only if the flag was true when the Builder's first
	 * layout pass ran, so it should not be switched on later.
	 */
	private boolean animated = false;

	private void setAnimated(boolean animated) {
		this.animated = animated;
	}

	/**
	 * Returns twice the top of the visible display frame, or twice the content view's top when the
	 * frame top is 0; animateCenterIn subtracts the result from the screen height. Example: a
	 * frame top of 72 gives 144.
	 */
	private int getContentTopOffset() {
		Rect r = new Rect();
		// r will be populated with the coordinates of content frame.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		if (r.top != 0) {
			return r.top * 2;
		} else {
			int contentTop = getWindow().findViewById(android.R.id.content).getTop();
			return contentTop * 2;
		}
	}

	/**
	 * All four are created together in animateCenterIn and stay null when the dialog is not
	 * animated. slideInAnimator moves the body down into place, and animatorSet plays
	 * slideOutAnimator and rotateAnimator together as the exit.
	 */
	private ValueAnimator slideInAnimator;
	private ValueAnimator slideOutAnimator;
	private ObjectAnimator rotateAnimator;
	private AnimatorSet animatorSet;

	/**
	 * Builds the enter and exit animations for view but does not start them. It reads the view's
	 * laid-out height, so it must run after layout; the Builder calls it from the first global
	 * layout callback.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void animateCenterIn(final View view) {
		if (animated) {
			final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

			final int vHeight = view.getHeight();
			// Example: screen height 1920, offset 144 and view height 600 give fromPos 1176. The
			// body's top margin then slides from 0 to 588, which centres the 600 px view in the
			// remaining 1776 px.
			final int fromPos = screenHeight - getContentTopOffset() - vHeight;
			final int topMarginDest = fromPos / 2;
			Log.d("paua", "vHeight:" + vHeight + "mViewHeight:" + contentView.getHeight());

			slideInAnimator = ValueAnimator.ofInt(0, topMarginDest);

			slideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int top = (Integer) animation.getAnimatedValue();
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
					params.topMargin = top;
					view.setLayoutParams(params);
				}
			});
			slideInAnimator.setDuration(600);
			// The elastic curve overshoots past the end value before it settles, so the margin
			// briefly goes beyond topMarginDest.
			slideInAnimator.setInterpolator(new ElasticOutInterpolator());
			slideInAnimator.setTarget(view);

			// The exit value runs from 0 to screenHeight - topMarginDest + vHeight (1920 - 588 +
			// 600 = 1932 in the example above). Each frame adds topMarginDest back, so the top
			// moves from 588 to 2520, which is fully below the screen.
			slideOutAnimator = ValueAnimator.ofInt(0, screenHeight - topMarginDest + vHeight);

			slideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					final int top = (Integer) animation.getAnimatedValue() + topMarginDest;
					// Exit frames move the view with layout() directly instead of changing its
					// margin, and keep its current left edge, width and height.
					view.layout(view.getLeft(), top, view.getWidth() + view.getLeft(), view.getHeight() + top);
				}
			});
			slideOutAnimator.setDuration(600);
			slideOutAnimator.setInterpolator(new EaseInOutCubicInterpolator());
			slideOutAnimator.setTarget(view);

			animatorSet = new AnimatorSet();
			rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", new float[]{0.0f, 45.0f});
			rotateAnimator.setDuration(600);

			animatorSet.play(slideOutAnimator).with(rotateAnimator);
			animatorSet.addListener(new Animator.AnimatorListener() {

				public void onAnimationStart(Animator animator) {
				}

				// Rotation is reset before the stored listener is notified and the dialog
				// dismissed, so on animated dialogs the listener runs only after the exit
				// animation.
				public void onAnimationEnd(Animator animator) {
					view.setRotation(0.0f);
					CustomDialog.this.notifyClick();
					CustomDialog.this.dismiss();
				}

				public void onAnimationCancel(Animator animator) {
				}

				public void onAnimationRepeat(Animator animator) {
				}
			});
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void restartAnimation() {
		// Cancels any running exit, then restarts the slide-in from a top margin of 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && animated) {
			slideInAnimator.cancel();
			animatorSet.cancel();
			slideInAnimator.start();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void finishWithResult(DialogInterface.OnClickListener listener, int which) {
		this.cancelListener = listener;
		this.whichButton = which;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && animated) {
			slideInAnimator.cancel();
			if (!animatorSet.isRunning()) {
				animatorSet.cancel();
				animatorSet.start();
			}
		} else {
			this.notifyClick();
			this.dismiss();
		}

	}

	/**
	 * Does nothing when no listener was stored, as when Back is pressed before any button.
	 */
	public void notifyClick() {
		if (cancelListener != null) {
			cancelListener.onClick(this, whichButton);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static class EaseInOutCubicInterpolator implements TimeInterpolator {

		@Override
		public float getInterpolation(float input) {
			// Example: input 0.25 gives 0.5 * 0.5^3 = 0.0625. Input 0.75 takes the second branch,
			// where mInput -= 2 runs first, so all three factors are -0.5, giving 0.5 * (-0.125 +
			// 2) = 0.9375.
			float mInput = input * 2;
			return (mInput < 1) ?
					(1 / 2f) * (mInput * mInput * mInput) :
					(1 / 2f) * ((mInput -= 2) * mInput * mInput + 2);
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static class ElasticOutInterpolator implements TimeInterpolator {

		@Override
		public float getInterpolation(float input) {
			// Returns 1 + 2^(-10t) * sin((2π / 0.6)(t - 0.15)), pinned to exactly 0 and 1 at the
			// ends. Example: t 0.1 gives 1 - 0.5 * 0.5 = 0.75, t 0.2 gives 1 + 0.25 * 0.5 = 1.125
			// (overshoot), and t 0.5 gives about 0.984.
			float p = 0.6f;
			float result = 0;
			if (input == 0) {
				result = 0;
			} else if (input == 1) {
				result = 1;
			} else {
				double a = Math.pow(2, -10 * input);
				double b = Math.sin((2 * Math.PI / p) * (input - p / 4));
				result = (float) (a * b + 1);
			}
			return result;
		}

	}

	/**
	 * Each Builder owns one dialog and one inflated layout from construction, and its setters edit
	 * views in that layout directly. build and create hand the same layout to the same dialog, so
	 * repeated calls return the same instance.
	 */
	public static class Builder {
		/**
		 * Guards a single primary content. setTextContent, setCustomView, setCustomViewWithMargins
		 * and setChoiceList set it and skip when it is already set. setItems and
		 * setSingleChoiceItems only check it. inflateContent, addProgressContent, replaceContent
		 * and setAdapter add views regardless of it.
		 */
		private boolean contentAdded = false;
		private boolean pendingFlag = false;
		CustomDialog dialog;
		private Context context;
		private View rootView;
		private TextView rightTitleView;
		private LinearLayout contentLayout;
		private TextView descriptionView;
		private RelativeLayout bodyLayout;
		private TextView positiveButton;
		private TextView negativeButton;

		public Builder(Context context) {
			super();
			this.context = context;
			dialog = new CustomDialog(context);
			rootView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_custom, null);
			rightTitleView = (TextView) rootView.findViewById(R.id.id_dialog_custom_right_title_text);
			contentLayout = (LinearLayout) rootView.findViewById(R.id.id_dialog_custom_content_layout);
			descriptionView = (TextView) rootView.findViewById(R.id.id_dialog_custom_content_desc_text);
			bodyLayout = (RelativeLayout) rootView.findViewById(R.id.id_dialog_custom_body);

			positiveButton = (TextView) rootView.findViewById(R.id.id_dialog_custom_positive_btn);
			negativeButton = (TextView) rootView.findViewById(R.id.id_dialog_custom_negative_btn);
			// The listener removes itself on the first layout, so the padding and animation setup
			// happen once. The padding is a twentieth of the body width on each side (36 px for a
			// 720 px body). animateCenterIn then builds the animators from the laid-out height,
			// and startEnterAnimation plays the slide-in.
			bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					bodyLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int padding = bodyLayout.getWidth() / 20;
					bodyLayout.setPadding(padding,0,padding,0);
					dialog.animateCenterIn(bodyLayout);
					dialog.startEnterAnimation();
				}
			});
		}

		private String getResString(int resId) {
			return context.getResources().getString(resId);
		}

		public Builder setTitleBackground(int resourceId) {
			View title = rootView.findViewById(R.id.id_dialog_custom_title_layout);
			if (title != null) {
				title.setBackgroundResource(resourceId);
			}
			return this;
		}

		public Builder setDescription(String description) {
			descriptionView.setText(description);
			descriptionView.setVisibility(View.VISIBLE);
			return this;
		}

		public Builder setDescriptionColor(int color) {
			descriptionView.setTextColor(color);
			return this;
		}

		public Builder setDescriptionIcon(int iconId) {
			descriptionView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
			return this;
		}

		public Builder setTitle(int resId) {
			TextView title = (TextView) rootView.findViewById(R.id.id_dialog_custom_title_text);
			if (title != null) {
				title.setText(resId);
			}
			return setTitleVisible(true);
		}

		public Builder setTitle(CharSequence text) {
			TextView title = (TextView) rootView.findViewById(R.id.id_dialog_custom_title_text);
			if (title != null) {
				title.setText(text);
			}
			return setTitleVisible(true);
		}

		public Builder setTitleColor(int color) {
			TextView title = (TextView) rootView.findViewById(R.id.id_dialog_custom_title_text);
			if (title != null) {
				title.setTextColor(color);
			}
			return this;
		}

		/**
		 * The icon stands left of the title text.
		 */
		public Builder setIcon(int iconId) {
			TextView title = (TextView) rootView.findViewById(R.id.id_dialog_custom_title_text);
			if (title != null) {
				title.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
			}
			return this;
		}

		public Builder setTitleIcon(int iconId) {
			return setIcon(iconId);
		}

		public Builder setMessage(int resId) {
			return setTextContentRes(resId);
		}

		public Builder setMessage(CharSequence message) {
			return setTextContent(message);
		}

		public Builder setMessageRes(int resId) {
			return setTextContentRes(resId);
		}

		public Builder setTitleRes(int resId) {
			return setTitle(resId);
		}

		public Builder setContentView(View contentView) {
			return setCustomView(contentView);
		}

		public Builder setView(View contentView) {
			return setCustomView(contentView);
		}

		public Builder setTitleVisible(boolean visible) {
			View title = rootView.findViewById(R.id.id_dialog_custom_title_layout);
			if (title != null) {
				title.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
			return this;
		}

		public Builder setContentBackground(int resourceId) {
			View content = rootView.findViewById(R.id.id_dialog_custom_content);
			if (content != null) {
				content.setBackgroundResource(resourceId);
			}
			return this;
		}

		/**
		 * Empty text is ignored and leaves the content slot free for a later call. Links in the
		 * text become clickable through LinkMovementMethod.
		 */
		public Builder setTextContent(CharSequence content) {
			if (!contentAdded && !TextUtils.isEmpty(content)) {
				contentAdded = true;
				LayoutInflater.from(context).inflate(R.layout.dialog_content_input, contentLayout);
				TextView text = (TextView) contentLayout.findViewById(R.id.id_dialog_content_text);
				text.setLinksClickable(true);
				text.setMovementMethod(LinkMovementMethod.getInstance());
				text.setText(content);
			}
			return this;
		}

		public Builder setTextContentRes(int resId) {
			return this.setTextContent(getResString(resId));
		}

		public Builder setCustomView(View contentView) {
			if (!contentAdded) {
				contentAdded = true;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				contentLayout.addView(contentView, params);
			}
			return this;
		}

		public Builder setCustomViewWithMargins(View contentView) {
			if (!contentAdded) {
				contentAdded = true;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(20, 15, 20, 15);
				contentLayout.addView(contentView, params);
			}
			return this;
		}

		public Builder inflateContent(int layout) {
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(layout, contentLayout);
			return this;
		}

		/**
		 * Only ProgressDialog.STYLE_HORIZONTAL adds anything; other styles return unchanged. When
		 * the content layout already has children, the bar's top margin is set to zero before it
		 * is appended.
		 */
		public Builder addProgressContent(int style) {

			switch (style) {
				case ProgressDialog.STYLE_HORIZONTAL:
					View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_content_progress, null);
					if (contentView != null) {
						ProgressBar progressSpinner = ((ProgressBar) contentView.findViewById(R.id.id_dialog_content_progressbar));
						if (progressSpinner != null && contentLayout.getChildCount() > 0) {
							((RelativeLayout.LayoutParams) progressSpinner.getLayoutParams()).topMargin = 0;
							progressSpinner.requestLayout();
						}
						contentLayout.addView(contentView);
					}
					break;
				default:
					break;
			}
			return this;
		}

		/**
		 * Hides the title, clears the content background and appends view without touching
		 * contentAdded, so any existing content stays in place.
		 */
		public Builder replaceContent(View view) {
			setTitleVisible(false);
			setContentBackground(0);
			contentLayout.addView(view);
			return this;
		}

		public Builder setItems(String[] items, final DialogInterface.OnClickListener listener) {
			if (!contentAdded) {
				return setAdapter(new ChoiceListAdapter(context, items, -1), listener);
			}
			return this;
		}

		public Builder setSingleChoiceItems(String[] items, int checked, final DialogInterface.OnClickListener listener) {
			if (!contentAdded) {
				return setAdapter(new ChoiceListAdapter(context, items, -1, checked), listener);
			}
			return this;
		}

		/**
		 * Clicks pass the item position to listener, if there is one, and dismiss at once without
		 * the exit animation. This method does not set contentAdded.
		 */
		public Builder setAdapter(BaseAdapter bAdapter, final DialogInterface.OnClickListener listener) {
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.dialog_content_list, contentLayout);
			ListView lv = (ListView) contentLayout.findViewById(R.id.id_dialog_content_list);
			lv.setDivider(new ColorDrawable(Color.parseColor("#f5f5f5")));
			lv.setDividerHeight(4);
			lv.setAdapter(bAdapter);
			ListViewUtils.setListViewHeight(lv, 0);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (null != listener) {
						listener.onClick(dialog, position);
					}
					dialog.dismiss();
				}
			});
			return this;
		}

		public Builder removeListMargin() {
			ListView lv = (ListView) contentLayout.findViewById(R.id.id_dialog_content_list);
			if (lv != null) {
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lv.getLayoutParams();
				param.setMargins(0, 0, 0, 0);
				lv.setLayoutParams(param);
			}
			return this;
		}

		/**
		 * Unlike setItems, a click only moves the check mark and calls listener, which must not be
		 * null, and the dialog stays open.
		 */
		public Builder setChoiceList(String[] choices, int checkedItem, final DialogInterface.OnClickListener listener) {
			if (!contentAdded) {
				contentAdded = true;
				LayoutInflater inflater = LayoutInflater.from(context);
				inflater.inflate(R.layout.dialog_content_list, contentLayout);
				final ListView lv = (ListView) contentLayout.findViewById(R.id.id_dialog_content_list);
				final ChoiceListAdapter adapter = new ChoiceListAdapter(context, choices, checkedItem);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						adapter.setCheckedItem(position);
						listener.onClick(dialog, position);
					}
				});
			}
			return this;
		}

		public Builder setPositiveButtonRes(int resId, final DialogInterface.OnClickListener listener) {
			return this.setPositiveButton(getResString(resId), listener);
		}

		/**
		 * Clicks go through finishWithResult, so on animated dialogs listener is called only after
		 * the exit animation. A null text keeps the layout's default label.
		 */
		public Builder setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
			positiveButton.setVisibility(View.VISIBLE);
			if (rootView != null) {
				rootView.findViewById(R.id.id_dialog_custom_button_layout).setVisibility(View.VISIBLE);
			}
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.finishWithResult(listener, DialogInterface.BUTTON_POSITIVE);
				}
			});
			if (text != null)
				positiveButton.setText(text);
			updateButtonBackgrounds();
			return this;
		}

		public Builder setPositiveButton(int resId, final DialogInterface.OnClickListener listener) {
			return setPositiveButtonRes(resId, listener);
		}

		public Builder setNegativeButton(int resId, final DialogInterface.OnClickListener listener) {
			return setNegativeButtonRes(resId, listener);
		}

		public Builder setNegativeButtonRes(int resId, final DialogInterface.OnClickListener listener) {
			return this.setNegativeButton(getResString(resId), listener);
		}

		public Builder setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
			negativeButton.setVisibility(View.VISIBLE);
			if (rootView != null) {
				rootView.findViewById(R.id.id_dialog_custom_button_layout).setVisibility(View.VISIBLE);
			}
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.finishWithResult(listener, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			if (text != null)
				negativeButton.setText(text);
			updateButtonBackgrounds();
			return this;
		}

		/**
		 * Must be called before the dialog is first shown, because onCreate installs the view
		 * given here.
		 */
		public CustomDialog build() {
			return dialog.setContent(rootView);
		}

		public CustomDialog create() {
			return build();
		}

		/**
		 * Sets the dialog's animated flag, not the platform's cancelability. It must be called
		 * before the body's first layout for the animators to be built.
		 */
		public Builder setCancelable(boolean animated) {
			dialog.setAnimated(animated);
			return this;
		}

		/**
		 * Gives the two buttons distinct backgrounds when both are visible.
		 */
		private void updateButtonBackgrounds() {
			if (positiveButton != null && negativeButton != null) {
				if (positiveButton.getVisibility() == View.VISIBLE && negativeButton.getVisibility() == View.VISIBLE) {
					positiveButton.setBackgroundResource(R.drawable.bg_button_blue_style);
					negativeButton.setBackgroundResource(R.drawable.bg_button_white_style);
				}
			}
		}
	}
}
