/*
 * Builds a floating menu on the index screen from a server response and toggles it open and
 * closed. requestMenuinfo fetches a RoomFLoatingMenuEntry while none is cached. When the game,
 * neizhi or huodong lists have items, it inflates the ViewStub once, wires the toggle on
 * powerShrinkView, fills the two shrink layouts through addMenuItem and leaves them collapsed.
 * showLinearMenus animates the layouts and center background and tracks the result in
 * areMenusShowing. clearMenuInfo drops the cached entry and the item views so the next request
 * rebuilds them.
 */
package com.valrorio.baitu.activity.room;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.OpenUrlWebActivity;
import com.valrorio.baitu.common.GsonRequest;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.customview.menu.animation.SpringAnimation;
import com.valrorio.baitu.customview.menu.animation.ZoomAnimation;
import com.valrorio.baitu.customview.menu.control.MenuItemLayout;
import com.valrorio.baitu.customview.menu.control.ShrinkLinearLayout;
import com.valrorio.baitu.customview.menu.control.ShrinkRelativeLayout;
import com.valrorio.baitu.entrys.RoomFLoatingMenuEntry;
import com.valrorio.baitu.utils.OtherUtils;

public class RoomFloatingMenu {

    private IndexActivity activity;

    /**
     * Stays null until the stub is inflated by the first response with items; show, clearMenuInfo
     * and showLinearMenus test it to know whether the menu views exist.
     */
    private View floating_view = null;
    private ViewStub floating_viewStub = null;

    /**
     * Cached response; while it is non-null, requestMenuinfo sends nothing, and showLinearMenus
     * refuses to act while it is null.
     */
    private RoomFLoatingMenuEntry menuEntry;
    /**
     * True while the shrink layouts are expanded; showLinearMenus flips it only when the requested
     * state differs from it.
     */
    private boolean areMenusShowing;

    private ShrinkRelativeLayout powerShrinkView;
    /**
     * Holds the neizhi items followed by the game items in a horizontal row.
     */
    private ShrinkLinearLayout gameShrinkView;
    /**
     * Holds the huodong items, animated vertically.
     */
    private ShrinkLinearLayout huodongShrinkView;

    private View center_bg;
    private View center_red_view;

    public RoomFloatingMenu(IndexActivity activity) {
        this.activity = activity;
        // The stub is looked up here, so the activity's content view must already be set when this
        // object is built; it is inflated only later.
        floating_viewStub = (ViewStub) activity.findViewById(R.id.floating_viewStub);
    }

    /**
     * Before inflation this does nothing and does not remember the requested visibility.
     */
    public void show(boolean show)
    {
        if(floating_view != null)
            floating_view.setVisibility(show?View.VISIBLE:View.GONE);
    }

    /**
     * Clearing the entry lets the next requestMenuinfo fetch again; removing the item views stops
     * addMenuItem from appending a second copy, while the inflated view and its listeners are
     * kept.
     */
    public void clearMenuInfo() {

        menuEntry = null;
        if (floating_view != null) {
            huodongShrinkView.removeAllViews();
            gameShrinkView.removeAllViews();
        }
    }

    public void requestMenuinfo() {
        if (menuEntry == null) {
            String url = activity.mInterfaceHost + "/?c=mobile_html&a=mobile_activities&v=%d&uid=%s&openid=%s";
            // Fills the placeholders in order: the version code as an integer for %d, then UID and
            // OpenID as strings.
            url = String.format(url, activity.getVersionCode(),
                    activity.getUID(activity), activity.getOpenID(activity));

            GsonRequest<RoomFLoatingMenuEntry> request = new GsonRequest<RoomFLoatingMenuEntry>(url,
                    RoomFLoatingMenuEntry.class,
                    new Response.Listener<RoomFLoatingMenuEntry>() {
                        @Override
                        public void onResponse(RoomFLoatingMenuEntry roomFLoatingMenuEntry) {
                            if (roomFLoatingMenuEntry != null) {
                                try {
                                    // Cached even when nothing is inflated below, so no refetch
                                    // happens until clearMenuInfo.
                                    menuEntry = roomFLoatingMenuEntry;

                                    // Both game and neizhi items go into gameShrinkView, so either
                                    // non-empty list counts.
                                    boolean game_flag = false;
                                    if ((menuEntry.getGame() != null && !menuEntry.getGame().isEmpty()) ||
                                            (menuEntry.getNeizhi() != null && !menuEntry.getNeizhi().isEmpty()))
                                        game_flag = true;

                                    boolean activity_flag = false;
                                    if (menuEntry.getHuodong() != null && !menuEntry.getHuodong().isEmpty())
                                        activity_flag = true;

                                    // the floating menu is only inflated when there is something to show
                                    if ((game_flag || activity_flag) && !activity.isFinishing()) {
                                        // View lookup and listener wiring run only on the first
                                        // qualifying response; later responses after clearMenuInfo
                                        // reuse the same views.
                                        if (floating_view == null) {
                                            // A ViewStub replaces itself in the hierarchy on
                                            // inflate and cannot be inflated twice, which the null
                                            // check above guards.
                                            floating_view = floating_viewStub.inflate();
                                            center_bg = floating_view.findViewById(R.id.room_float_center);
                                            center_red_view = floating_view.findViewById(R.id.center_red_dot);
                                            powerShrinkView = (ShrinkRelativeLayout) floating_view.findViewById(R.id.power_shrink);

                                            huodongShrinkView = (ShrinkLinearLayout) floating_view.findViewById(R.id.menus_wrapper2);
                                            gameShrinkView = (ShrinkLinearLayout) floating_view.findViewById(R.id.menus_wrapper);

                                            powerShrinkView.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    showLinearMenus(!areMenusShowing);
                                                }
                                            });

                                            // Gaining focus expands the menu and losing it
                                            // collapses it; showLinearMenus ignores the call when
                                            // the state already matches.
                                            powerShrinkView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                @Override
                                                public void onFocusChange(View v, boolean hasFocus) {
                                                    if (hasFocus)
                                                        showLinearMenus(true);
                                                    else
                                                        showLinearMenus(false);
                                                }
                                            });
                                        }

                                        // The layouts are empty here on each fetched entry,
                                        // because a fetch only happens on first use or after
                                        // clearMenuInfo removed the old items.
                                        addMenuItem();

                                        // The menu always starts collapsed; resetting
                                        // areMenusShowing keeps the next toggle in step with what
                                        // is visible.
                                        center_bg.setVisibility(View.GONE);
                                        gameShrinkView.setVisibility(View.GONE);
                                        huodongShrinkView.setVisibility(View.GONE);
                                        areMenusShowing = false;

                                    }
                                } catch (Exception e)
                                {
                                    // A failure while building views is only printed; menuEntry
                                    // stays set, so no new request is made for it.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error menuEntry stays null, so the next requestMenuinfo call
                    // tries again.
                    volleyError.printStackTrace();
                }
            });
            // Volley adds timeout times multiplier after each failed attempt, so with 1.0 the
            // timeout doubles: 2500, 5000, 10000 ms and so on, for up to 5 retries.
            request.setRetryPolicy(new DefaultRetryPolicy(2500, 5, 1.0F));
            MyApplication.getInstance().addToRequestQueue(request);
            MyApplication.getInstance().getRequestQueue().start();
        }


    }

    /**
     * Expects menuEntry and the inflated views to be set, which holds only when called from the
     * response handler; neizhi items are added before game items, so they come first in the row.
     */
    private void addMenuItem(){
        if (menuEntry.getNeizhi() != null) {
            for (int i = 0; i < menuEntry.getNeizhi().size(); i++) {
                final RoomFLoatingMenuEntry.MenuEntry entry = menuEntry.getNeizhi().get(i);
                final MenuItemLayout item = new MenuItemLayout(activity, entry, ZoomAnimation.ShapeOritention.HORIZONTAL);

                // Fixed 52 by 44 dp cells, converted to pixels for the current screen density.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(OtherUtils.dpToPx(52), OtherUtils.dpToPx(44));
                gameShrinkView.addView(item.getView(), params);
                item.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLinearMenus(false);
                        // Clearing the dot stores the entry version in the default preferences
                        // under the trimmed URL; commit writes synchronously.
                        if(entry.getbShowDot()) {
                            entry.setShow_dot(false);
                            item.showRedDot(false);
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(entry.getUrl().trim(), entry.getVersion()).commit();
                        }

                        // Neizhi items only act on the trimmed URLs fruit and car, compared
                        // ignoring case; any other URL just collapses the menu and clears the dot.
                        if(entry.getUrl().trim().equalsIgnoreCase("fruit"))
                        {
                            activity.JumpToGameActivity("fruit");
                        }else if(entry.getUrl().trim().equalsIgnoreCase("car"))
                        {
                            activity.JumpToGameActivity("car");
                        }

                    }
                });
            }
        }
        if (menuEntry.getGame() != null) {
            for (int i = 0; i < menuEntry.getGame().size(); i++) {
                final RoomFLoatingMenuEntry.MenuEntry entry = menuEntry.getGame().get(i);
                final MenuItemLayout item = new MenuItemLayout(activity, entry, ZoomAnimation.ShapeOritention.HORIZONTAL);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(OtherUtils.dpToPx(52), OtherUtils.dpToPx(44));
                gameShrinkView.addView(item.getView(), params);
                item.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Video is stopped and the menu collapsed even for an item with a blank
                        // URL, which then returns before its dot is cleared.
                        if(activity != null)
                            activity.StopVideo();
                        showLinearMenus(false);
                        if (entry.getUrl() == null || entry.getUrl().trim().isEmpty()) {
                            return;
                        }

                        if(entry.getbShowDot()) {
                            entry.setShow_dot(false);
                            item.showRedDot(false);
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(entry.getUrl().trim(), entry.getVersion()).commit();
                        }
                        // The untrimmed URL and the entry orientation are passed as extras.
                        Intent intent = new Intent(activity, OpenUrlWebActivity.class);
                        intent.putExtra("link", entry.getUrl());
                        intent.putExtra("orientation",entry.getOritention());
                        activity.startActivity(intent);
                    }
                });
            }
        }
        if (menuEntry.getHuodong() != null) {

            for (int i = 0; i < menuEntry.getHuodong().size(); i++)
            {
                final RoomFLoatingMenuEntry.MenuEntry entry = menuEntry.getHuodong().get(i);
                final MenuItemLayout item = new MenuItemLayout(activity, entry,ZoomAnimation.ShapeOritention.VERTICAL);
                // Added with default layout parameters, unlike the fixed cells of the horizontal
                // row.
                huodongShrinkView.addView(item.getView());

                item.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here the dot test uses the item's displayed state rather than
                        // entry.getbShowDot.
                        if (item.isRedDotShown())
                        {
                            entry.setShow_dot(false);
                            item.showRedDot(false);
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(entry.getUrl().trim(), entry.getVersion()).commit();
                        }
                        // A blank URL opens nothing, but the menu still collapses.
                        if (entry.getUrl() != null && !entry.getUrl().trim().isEmpty())
                            activity.StartOpenUrlActivity(entry.getUrl(), entry.getTitle());

                        showLinearMenus(false);
                    }
                });
            }
        }

        // The center red dot follows menuEntry.showGlobalDot; showLinearMenus recomputes it so it
        // can change after items clear their own dots.
        if(menuEntry.showGlobalDot())
            center_red_view.setVisibility(View.VISIBLE);
        else
            center_red_view.setVisibility(View.GONE);
    }

    public void showLinearMenus(boolean show) {
        if(menuEntry ==null || floating_view == null)
            return;
        // The screen size is passed to every spring animation below.
        int[] size = OtherUtils.getScreenSize(activity);

        if(menuEntry.showGlobalDot())
            center_red_view.setVisibility(View.VISIBLE);
        else
            center_red_view.setVisibility(View.GONE);


        boolean game_flag = false;
        if((menuEntry.getGame() != null && !menuEntry.getGame().isEmpty())||
                (menuEntry.getNeizhi() != null && !menuEntry.getNeizhi().isEmpty()))
            game_flag = true;

        boolean activity_flag = false;
        if(menuEntry.getHuodong() != null && !menuEntry.getHuodong().isEmpty())
            activity_flag = true;

        // Acts only on a change of state: with areMenusShowing false, show true expands and show
        // false does nothing.
        if (areMenusShowing != show) {
            if (!areMenusShowing) {

                center_bg.setVisibility(View.VISIBLE);
                // A layout whose lists are empty stays GONE in both directions.
                if(game_flag) {
                    gameShrinkView.setVisibility(View.VISIBLE);
                    SpringAnimation.startAnimations(gameShrinkView, ZoomAnimation.Direction.SHOW, ZoomAnimation.ShapeOritention.HORIZONTAL, size);
                }
                if(activity_flag) {
                    huodongShrinkView.setVisibility(View.VISIBLE);
                    SpringAnimation.startAnimations(huodongShrinkView, ZoomAnimation.Direction.SHOW, ZoomAnimation.ShapeOritention.VERTICAL, size);
                }
            } else {
                if(game_flag) {
                    SpringAnimation.startAnimations(gameShrinkView, ZoomAnimation.Direction.HIDE, ZoomAnimation.ShapeOritention.HORIZONTAL, size);
                    gameShrinkView.setVisibility(View.GONE);
                }
                if(activity_flag){
                    SpringAnimation.startAnimations(huodongShrinkView, ZoomAnimation.Direction.HIDE, ZoomAnimation.ShapeOritention.VERTICAL, size);
                    huodongShrinkView.setVisibility(View.GONE);
                }

                center_bg.setVisibility(View.GONE);
            }
            // Flipped whatever the flags were, so the center background alone still counts as
            // expanded.
            areMenusShowing = !areMenusShowing;
        }
    }
}
