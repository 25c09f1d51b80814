package com.valrorio.baitu.customview;

import android.support.v4.app.Fragment;

/**
 * A fragment that gets the BACK key before its activity. When it starts it tells a host that
 * implements BackHandledInterface that it is the selected fragment; the host then calls
 * onBackPressed first and treats true as handled.
 */
public abstract class BackHandledFragment extends Fragment {

	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}
}
