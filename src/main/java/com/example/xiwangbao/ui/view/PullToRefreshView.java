/*
 * Wraps one AdapterView child in a vertical layout, with a header above it kept hidden by a
 * negative top margin and a footer below it. A vertical drag past the touch slop is intercepted
 * when the list is at its top (pull down) or at its end with the footer visible (pull up).
 * onTouchEvent then moves the header by half the finger distance. A release past the header or
 * footer height enters the refreshing state and calls the matching listener. While refreshing,
 * both touch methods return false until the caller invokes onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
package com.example.xiwangbao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xiwangbao.ui.activity.R;

/**
 * 下拉刷新、上拉加载更多。布局中的列表是它的子控件，头部放在列表上方（平时藏起），尾部放在列表下方。
 */
public class PullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView;
	public View mFooterView;
	private TextView mHeaderTextView;
	private View mHeaderProgressBar;
	private TextView mFooterTextView;
	private View mFooterProgressBar;
	/**
	 * Set in onFinishInflate and used there without a check, so the inflated layout must contain
	 * an AdapterView child.
	 */
	private AdapterView<?> mAdapterView;
	private int mHeaderHeight;
	private int mFooterHeight;
	private int mTouchSlop;
	/**
	 * Raw screen Y of the last ACTION_DOWN; every pull distance is measured from it.
	 */
	private float mDownY;
	/**
	 * Set only by checkPull, and reset to PULL_NONE on each down event and after each release or
	 * cancel.
	 */
	private int mPullState = PULL_NONE;
	/**
	 * True from the start of a refresh until one of the complete methods runs.
	 */
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every child is scanned, so if there is more than one AdapterView the last one wins.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		// 列表占去头尾之外的高度，尾部始终在列表下方
		mAdapterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LayoutInflater inflater = LayoutInflater.from(getContext());

		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = measureHeight(mHeaderView);
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative margin equal to the header's own height keeps it just above the visible area;
		// setHeaderTopMargin moves it down from here.
		headerParams.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, headerParams);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private int measureHeight(View view) {
		// The view is measured without constraints so its height is known before layout. The
		// header's box and both release thresholds depend on these heights.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the gesture away from the list, so the rest of the events go to
			// onTouchEvent.
			return checkPull(e.getRawY() - mDownY);
		}
		return false;
	}

	/**
	 * 竖直拖动超过 touchSlop 时，列表在顶部为下拉，在底部为上拉
	 */
	private boolean checkPull(float deltaY) {
		// deltaY is positive when the finger moves down. Example with a slop of 8: a drag of +12
		// with the list at its top gives PULL_DOWN, and a drag of -12 at its end gives PULL_UP.
		if (deltaY > mTouchSlop && isListTop()) {
			mPullState = PULL_DOWN;
		} else if (-deltaY > mTouchSlop && isListEnd()) {
			mPullState = PULL_UP;
		}
		return mPullState != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			return false;
		}
		// 子控件没有接住按下事件时（如列表为空），由这里接着判断拖动
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getRawY();
			mPullState = PULL_NONE;
			return true;
		}
		// Until a pull is recognised, events are consumed without moving anything.
		if (mPullState == PULL_NONE && !checkPull(e.getRawY() - mDownY)) {
			return true;
		}
		// 手指移动距离的一半作为拉动距离
		float pull = (e.getRawY() - mDownY) / 2;
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_DOWN) {
				// Example with a header height of 60: a 90 px drag gives pull 45 and a margin of
				// -15. At 120 px the margin reaches 0 and the hint switches to ready. Upward
				// movement is clamped so the header never rises above its hidden position.
				setHeaderTopMargin((int) Math.max(pull, 0) - mHeaderHeight);
				mHeaderTextView.setText(pull >= mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			} else {
				// The footer does not move; only its hint changes once the upward pull reaches the
				// footer height.
				mFooterTextView.setText(-pull >= mFooterHeight ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never starts a refresh; it collapses the view the same way a short release
			// does.
			boolean release = e.getAction() == MotionEvent.ACTION_UP;
			if (mPullState == PULL_DOWN) {
				if (release && pull >= mHeaderHeight) {
					headerRefreshing();
				} else {
					onHeaderRefreshComplete();
				}
			} else if (release && -pull >= mFooterHeight) {
				footerRefreshing();
			} else {
				onFooterRefreshComplete();
			}
			mPullState = PULL_NONE;
			break;
		}
		return true;
	}

	/**
	 * 列表滚到了最上面
	 */
	private boolean isListTop() {
		if (mAdapterView.getChildCount() == 0) {
			return true;
		}
		// The list counts as at its top when the first item is shown and its top edge is not above
		// the top padding. An empty list also counts as at its top, so it can still be pulled
		// down.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
	}

	/**
	 * 列表滚到了最下面，并且显示着尾部
	 */
	private boolean isListEnd() {
		int count = mAdapterView.getChildCount();
		if (count == 0 || mFooterView.getVisibility() != View.VISIBLE) {
			return false;
		}
		// Requires the last adapter item to be laid out with its bottom inside the bottom padding.
		// An empty list or a hidden footer rules out pulling up.
		return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& mAdapterView.getChildAt(count - 1).getBottom()
						<= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again requests a new layout, so the margin change appears on screen.
		mHeaderView.setLayoutParams(params);
	}

	private void headerRefreshing() {
		mRefreshing = true;
		// A margin of 0 shows the whole header while loading.
		setHeaderTopMargin(0);
		mHeaderTextView.setText(R.string.xlistview_header_hint_loading);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		if (mOnHeaderRefreshListener != null) {
			// The listener runs synchronously inside the touch event. Until a complete method is
			// called, touches stay ignored.
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshing = true;
		mFooterTextView.setText(R.string.xlistview_header_hint_loading);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * 下拉刷新结束，收起头部
	 */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderTextView.setText(R.string.xlistview_header_hint_normal);
		mHeaderProgressBar.setVisibility(View.GONE);
	}

	/**
	 * 加载更多结束
	 */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mFooterTextView.setText(R.string.xlistview_footer_hint_normal);
		mFooterProgressBar.setVisibility(View.GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}
}
