/*
 * Declares a callback for passing the currently selected BackHandledFragment.
 */
package com.valrorio.baitu.customview;

public interface BackHandledInterface {
    public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
