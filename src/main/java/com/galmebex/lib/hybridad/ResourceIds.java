/*
 * Mirrors selected entries of the generated R class as static int fields, grouped by resource type
 * into nested classes for layouts, views, drawables, strings and animations. Each field is copied
 * from its R entry when its nested class initializes, so code can reference ResourceIds instead of
 * R and the values always match.
 */
package com.galmebex.lib.hybridad;

/**
 * 資源 ID 的引用常數。
 */
public final class ResourceIds {

    /**
     * 存放 Layout 用引用常數。
     */
    public static final class LayoutIds {
        /**
         * Each layout field reads R.layout directly, so renaming or deleting a layout resource
         * breaks compilation here rather than at runtime.
         */
        public static final int activity_in_app_browser = R.layout.activity_in_app_browser;
        public static final int activity_interstitial = R.layout.activity_interstitial;
        public static final int spinner_more_item_1 = R.layout.spinner_more_item_1;
        public static final int spinner_more_item_2	= R.layout.spinner_more_item_2;
        public static final int spinner_view = R.layout.spinner_view;
    }

    /**
     * 存放 View 用引用常數。
     */
    public static final class ViewIds {

        /**
         * These ids come from R.id, which collects ids from every layout, so a field here does not
         * by itself tell which layout holds the view.
         */
        public static final int tvTitle = R.id.tvTitle;
        public static final int ivClose = R.id.ivClose;
        public static final int ivIcon = R.id.ivIcon;
        public static final int ivOpenBrowser = R.id.ivOpenBrowser;
        public static final int vSepTop = R.id.vSepTop;
        public static final int vSepCenter = R.id.vSepCenter;
        /**
         * Field names copy their resource names exactly, including llXXXFunc, so a search for
         * either one finds the other.
         */
        public static final int llXXXFunc = R.id.llXXXFunc;
        public static final int ivPreviousPage = R.id.ivPreviousPage;
        public static final int ivNextPage = R.id.ivNextPage;
        public static final int spnSpinner = R.id.spnSpinner;
        public static final int ivMore = R.id.ivMore;
        public static final int ivShare = R.id.ivShare;
        public static final int rlActivityTitle = R.id.rlActivityTitle;
        public static final int tvActivityTitle = R.id.tvActivityTitle;
        public static final int rlRootView = R.id.rlRootView;
        public static final int prgProgress = R.id.prgProgress;
        public static final int wvWebView = R.id.wvWebView;

        /**
         * Unlike the camelCase ids above, this id keeps snake_case, matching its resource name.
         */
        public static final int floating_ad_button_run_to_disappear = R.id.floating_ad_button_run_to_disappear;

    }

    /**
     * 存放 Drawable 用引用常數。
     */
    public static final class DrawableIds {
        public static final int icon_hand = R.drawable.icon_hand;
        /**
         * Drawables ending in _d each have a partner without the suffix, such as btn_backpage and
         * btn_backpage_d; they are separate resources, so editing one leaves the other unchanged.
         */
        public static final int btn_backpage = R.drawable.btn_backpage;
        public static final int btn_backpage_d = R.drawable.btn_backpage_d;
        public static final int btn_nextpage = R.drawable.btn_nextpage;
        public static final int btn_nextpage_d = R.drawable.btn_nextpage_d;
        /**
         * btn_more, btn_down and btn_share each come in _b and _w forms, and btn_share also in
         * _b_d and _w_d.
         */
        public static final int btn_more_b = R.drawable.btn_more_b;
        public static final int btn_more_w = R.drawable.btn_more_w;
        public static final int btn_down_b = R.drawable.btn_down_b;
        public static final int btn_down_w = R.drawable.btn_down_w;
        public static final int spinner_item_bg = R.drawable.spinner_item_bg;
        public static final int btn_share_b_d = R.drawable.btn_share_b_d;
        public static final int btn_share_b = R.drawable.btn_share_b;
        public static final int btn_share_w_d = R.drawable.btn_share_w_d;
        public static final int btn_share_w = R.drawable.btn_share_w;
        public static final int btn_anotheropen = R.drawable.btn_anotheropen;
        public static final int btn_arrownext = R.drawable.btn_arrownext;
        public static final int btn_arrownext_d = R.drawable.btn_arrownext_d;
        public static final int btn_arrowback = R.drawable.btn_arrowback;
        public static final int btn_arrowback_d = R.drawable.btn_arrowback_d;
        public static final int btn_refresh = R.drawable.btn_refresh;
        public static final int btn_copylink = R.drawable.btn_copylink;
        public static final int btn_openlink = R.drawable.btn_openlink;
        public static final int btn_close = R.drawable.btn_close;

        public static final int icon_bar = R.drawable.icon_bar;
    }

    /**
     * 存放 String 用引用常數。
     */
    public static final class StringIds {
        public static final int tv_instruction_text = R.string.tv_instruction_text;

        public static final int please_wait = R.string.please_wait;
        public static final int open_url = R.string.open_url;
        public static final int copy_url = R.string.copy_url;
        public static final int refresh = R.string.refresh;
        public static final int no_internet = R.string.no_internet;

        public static final int app_name = R.string.app_name;

    }

    /**
     * 存放 Anim 用引用常數。
     */
    public static final class AnimIds {

        /**
         * steady stands apart from the in and out pairs below and has no counterpart.
         */
        public static final int steady = R.anim.steady;

        /**
         * The in and out animations pair up: alpha_in_500 with alpha_out_500, and each
         * translate_in_from_X with translate_out_to_X.
         */
        public static final int alpha_in_500 = R.anim.alpha_in_500;
        public static final int alpha_out_500 = R.anim.alpha_out_500;
        public static final int translate_in_from_right_500 = R.anim.translate_in_from_right_500;
        public static final int translate_out_to_right_500 = R.anim.translate_out_to_right_500;

        public static final int translate_in_from_bottom_500 = R.anim.translate_in_from_bottom_500;
        public static final int translate_out_to_bottom_500 = R.anim.translate_out_to_bottom_500;
    }
}
