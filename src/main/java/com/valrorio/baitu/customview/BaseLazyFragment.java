package com.valrorio.baitu.customview;

import android.support.v4.app.Fragment;

/**
 * A pager page that loads its data only once the user can see it. The pager's adapter sets the
 * visible hint; each time the page becomes visible lazyLoad is called, and the subclass decides
 * there whether its view is ready and whether it has loaded already.
 */
public abstract class BaseLazyFragment extends Fragment {

	/** Whether the page is the one the user sees now. */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisible) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
