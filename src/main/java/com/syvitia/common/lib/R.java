package com.syvitia.common.lib;

/**
 * 自动生成的数据包
 */
public final class R {
    private R() {}
    public static final class anim {
        private anim() {}
        public static final int activity_alpha_action_in = 0x7f01000a;
        public static final int pb_default = 0x7f01000b;
        public static final int slide_in_from_bottom = 0x7f01000c;
        public static final int slide_in_from_top = 0x7f01000d;
        public static final int slide_out_to_bottom = 0x7f01000e;
        public static final int slide_out_to_top = 0x7f01000f;
        public static final int translate_down = 0x7f010012;
        public static final int translate_down_current = 0x7f010013;
        public static final int translate_up = 0x7f010014;
        public static final int translate_up_current = 0x7f010015;
    }
    public static final class attr {
        private attr() {}
        public static final int ptrAdapterViewBackground = 0x7f0200ca;
        public static final int ptrAnimationStyle = 0x7f0200cb;
        public static final int ptrDrawable = 0x7f0200cc;
        public static final int ptrDrawableBottom = 0x7f0200cd;
        public static final int ptrDrawableEnd = 0x7f0200ce;
        public static final int ptrDrawableStart = 0x7f0200cf;
        public static final int ptrDrawableTop = 0x7f0200d0;
        public static final int ptrHeaderBackground = 0x7f0200d1;
        public static final int ptrHeaderSubTextColor = 0x7f0200d2;
        public static final int ptrHeaderTextAppearance = 0x7f0200d3;
        public static final int ptrHeaderTextColor = 0x7f0200d4;
        public static final int ptrListViewExtrasEnabled = 0x7f0200d5;
        public static final int ptrMode = 0x7f0200d6;
        public static final int ptrOverScroll = 0x7f0200d7;
        public static final int ptrRefreshableViewBackground = 0x7f0200d8;
        public static final int ptrRotateDrawableWhilePulling = 0x7f0200d9;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f0200da;
        public static final int ptrShowIndicator = 0x7f0200db;
        public static final int ptrSubHeaderTextAppearance = 0x7f0200dc;
    }
    public static final class dimen {
        private dimen() {}
        public static final int albumitem_content_height = 0x7f05004a;
        public static final int albumitem_height = 0x7f05004b;
        public static final int albumitem_image_height = 0x7f05004c;
        public static final int checkbox_height = 0x7f050050;
        public static final int collection_photo_toolbar_height = 0x7f050051;
        public static final int header_footer_left_right_padding = 0x7f050069;
        public static final int header_footer_top_bottom_padding = 0x7f05006a;
        public static final int indicator_corner_radius = 0x7f050072;
        public static final int indicator_internal_padding = 0x7f050073;
        public static final int indicator_right_padding = 0x7f050074;
        public static final int layout_title_content_heigh = 0x7f050075;
        public static final int layout_title_heigh = 0x7f050076;
        public static final int layout_title_mini_textsize = 0x7f050077;
        public static final int sticky_item_horizontalSpacing = 0x7f050088;
        public static final int sticky_item_verticalSpacing = 0x7f050089;
    }
    public static final class drawable {
        private drawable() {}
        public static final int bg_album_border = 0x7f060059;
        public static final int bg_back_arrow_white_selector = 0x7f06005a;
        public static final int bg_dark = 0x7f06005b;
        public static final int bg_dark_selector = 0x7f06005c;
        public static final int bg_dark_translucent = 0x7f06005d;
        public static final int bg_grey_dark = 0x7f06005e;
        public static final int bg_title = 0x7f06005f;
        public static final int bg_title_normal = 0x7f060060;
        public static final int bg_title_pressed = 0x7f060061;
        public static final int btn_back_selector = 0x7f060062;
        public static final int btn_black_textcolor_selector = 0x7f060063;
        public static final int btn_camera_selector = 0x7f060064;
        public static final int btn_checkbox_selector = 0x7f060065;
        public static final int btn_green_selector_rectangle = 0x7f060066;
        public static final int default_ptr_flip = 0x7f060094;
        public static final int default_ptr_rotate = 0x7f060095;
        public static final int ic_back_arrow_white_normal = 0x7f060098;
        public static final int ic_back_arrow_white_pressed = 0x7f060099;
        public static final int ic_camera_normal = 0x7f06009a;
        public static final int ic_camera_pressed = 0x7f06009b;
        public static final int ic_checkbox_normal = 0x7f06009c;
        public static final int ic_checkbox_pressed = 0x7f06009d;
        public static final int ic_choice_green = 0x7f06009e;
        public static final int ic_loading_white = 0x7f0600a1;
        public static final int ic_picture_loadfailed = 0x7f0600a2;
        public static final int ic_picture_loading = 0x7f0600a3;
        public static final int ic_spinner_white = 0x7f0600a8;
        public static final int ic_title_btn_back = 0x7f0600aa;
        public static final int icon_addpic_unfocused = 0x7f0600ad;
        public static final int indicator_arrow = 0x7f0600b6;
        public static final int indicator_bg_bottom = 0x7f0600b7;
        public static final int indicator_bg_top = 0x7f0600b8;
        public static final int loading = 0x7f0600b9;
    }
    public static final class id {
        private id() {}
        public static final int bt_select = 0x7f07002a;
        public static final int btn_back_app = 0x7f07002b;
        public static final int btn_right_lh = 0x7f07002c;
        public static final int bv_back_lh = 0x7f07002f;
        public static final int cb_photo_lpsi = 0x7f070032;
        public static final int fl_inner = 0x7f070051;
        public static final int gridview = 0x7f070088;
        public static final int gv_photos_ar = 0x7f070089;
        public static final int hl_head_ar = 0x7f07008a;
        public static final int iv_album_la = 0x7f070095;
        public static final int iv_back_vb = 0x7f070098;
        public static final int iv_content_vpp = 0x7f07009a;
        public static final int iv_index_la = 0x7f07009b;
        public static final int iv_photo_lpsi = 0x7f07009c;
        public static final int layout = 0x7f07009f;
        public static final int layout_album_ar = 0x7f0700a0;
        public static final int layout_left_la = 0x7f0700a1;
        public static final int layout_toolbar_ar = 0x7f0700a2;
        public static final int layout_top_app = 0x7f0700a3;
        public static final int lv_ablum_ar = 0x7f0700ab;
        public static final int message = 0x7f0700ae;
        public static final int pb_loading_vpp = 0x7f0700bc;
        public static final int pull_to_refresh_image = 0x7f0700c5;
        public static final int pull_to_refresh_progress = 0x7f0700c6;
        public static final int pull_to_refresh_text = 0x7f0700c7;
        public static final int scrollview = 0x7f0700d9;
        public static final int tv_album_ar = 0x7f0700ff;
        public static final int tv_camera_vc = 0x7f070101;
        public static final int tv_count_la = 0x7f070103;
        public static final int tv_line_apu = 0x7f070104;
        public static final int tv_line_ar = 0x7f070105;
        public static final int tv_name_la = 0x7f070107;
        public static final int tv_percent_app = 0x7f070109;
        public static final int tv_preview_ar = 0x7f07010a;
        public static final int tv_title_lh = 0x7f07010d;
        public static final int tv_title_vb = 0x7f07010e;
        public static final int vp_base_app = 0x7f070115;
        public static final int webview = 0x7f070116;
    }
    public static final class layout {
        private layout() {}
        public static final int pull_to_refresh_header_horizontal = 0x7f09003e;
        public static final int pull_to_refresh_header_vertical = 0x7f09003f;
    }
    public static final class string {
        private string() {}
        public static final int app_name = 0x7f0b00ed;
        public static final int insert_sdcard = 0x7f0b012e;
        public static final int pic_preview = 0x7f0b0137;
        public static final int pic_select = 0x7f0b0138;
        public static final int pics = 0x7f0b0139;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0b013c;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0b013d;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f0b013e;
        public static final int pull_to_refresh_pull_label = 0x7f0b013f;
        public static final int pull_to_refresh_refreshing_label = 0x7f0b0140;
        public static final int pull_to_refresh_release_label = 0x7f0b0141;
        public static final int recent_pictures = 0x7f0b0145;
        public static final int take_photo = 0x7f0b0159;
    }
    public static final class style {
        private style() {}
        public static final int AppBaseTheme = 0x7f0c0005;
        public static final int AppTheme = 0x7f0c0006;
        public static final int CustomCheckboxTheme = 0x7f0c00aa;
    }
    public static final class styleable {
        private styleable() {}
        public static final int[] PullToRefresh = { 0x7f0200ca, 0x7f0200cb, 0x7f0200cc, 0x7f0200cd, 0x7f0200ce, 0x7f0200cf, 0x7f0200d0, 0x7f0200d1, 0x7f0200d2, 0x7f0200d3, 0x7f0200d4, 0x7f0200d5, 0x7f0200d6, 0x7f0200d7, 0x7f0200d8, 0x7f0200d9, 0x7f0200da, 0x7f0200db, 0x7f0200dc };
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
    }
}
