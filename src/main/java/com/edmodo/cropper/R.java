package com.edmodo.cropper;

public final class R {
    public static final class attr {
        public static final int aspectRatioX = 2130772210;
        public static final int aspectRatioY = 2130772211;
        public static final int cropShape = 2130772214;
        public static final int fixAspectRatio = 2130772209;
        public static final int guidelines = 2130772208;
        public static final int imageResource = 2130772212;
        public static final int scaleType = 2130772213;
    }

    public static final class array {
        public static final int pref_gallery_size_choices = 2131689472;
        public static final int pref_gallery_size_values = 2131689473;
        public static final int pref_gallery_slideshow_interval_choices = 2131689474;
        public static final int pref_gallery_slideshow_interval_values = 2131689475;
        public static final int pref_gallery_slideshow_transition_choices = 2131689476;
        public static final int pref_gallery_slideshow_transition_values = 2131689477;
        public static final int pref_gallery_sort_choices = 2131689478;
        public static final int pref_gallery_sort_values = 2131689479;
    }

    public static final class color {
        public static final int black_translucent = 2131623951;
        public static final int green_color = 2131624011;
        public static final int white = 2131624084;
    }

    public static final class drawable {
        public static final int back = 2130837596;
        public static final int camera_crop_height = 2130837610;
        public static final int camera_crop_width = 2130837611;
        public static final int detail_photo_border = 2130837662;
        public static final int done = 2130837678;
        public static final int ic_menu_3d_globe = 2130837693;
        public static final int ic_menu_camera_video_view = 2130837694;
        public static final int ic_menu_view_details = 2130837695;
        public static final int indicator_autocrop = 2130837698;
        public static final int v_grid = 2130837931;
    }

    public static final class id {
        public static final int CropOverlayView = 2131755269;
        public static final int ImageView_image = 2131755268;
        public static final int back_btn = 2131755271;
        public static final int centerInside = 2131755069;
        public static final int details_bit_rate_row = 2131755337;
        public static final int details_bit_rate_value = 2131755338;
        public static final int details_codec_row = 2131755341;
        public static final int details_codec_value = 2131755342;
        public static final int details_date_taken_row = 2131755343;
        public static final int details_date_taken_value = 2131755344;
        public static final int details_duration_row = 2131755333;
        public static final int details_duration_value = 2131755334;
        public static final int details_file_size_value = 2131755318;
        public static final int details_format_row = 2131755339;
        public static final int details_format_value = 2131755340;
        public static final int details_frame_rate_row = 2131755335;
        public static final int details_frame_rate_value = 2131755336;
        public static final int details_image_title = 2131755317;
        public static final int details_latitude_row = 2131755327;
        public static final int details_latitude_value = 2131755328;
        public static final int details_location_row = 2131755331;
        public static final int details_location_value = 2131755332;
        public static final int details_longitude_row = 2131755329;
        public static final int details_longitude_value = 2131755330;
        public static final int details_make_row = 2131755321;
        public static final int details_make_value = 2131755322;
        public static final int details_model_row = 2131755323;
        public static final int details_model_value = 2131755324;
        public static final int details_resolution_row = 2131755319;
        public static final int details_resolution_value = 2131755320;
        public static final int details_thumbnail_image = 2131755316;
        public static final int details_whitebalance_row = 2131755325;
        public static final int details_whitebalance_value = 2131755326;
        public static final int discard = 2131755275;
        public static final int fitCenter = 2131755070;
        public static final int header_top = 2131755270;
        public static final int image = 2131755116;
        public static final int img_option = 2131755273;
        public static final int off = 2131755066;
        public static final int on = 2131755067;
        public static final int onTouch = 2131755068;
        public static final int oval = 2131755071;
        public static final int rectangle = 2131755072;
        public static final int save = 2131755274;
        public static final int scroll_view = 2131755315;
        public static final int titletextview = 2131755272;
    }

    public static final class layout {
        public static final int crop_image_view = 2130968623;
        public static final int cropimage = 2130968624;
        public static final int detailsview = 2130968642;
    }

    public static final class string {
        public static final int all_images = 2131230865;
        public static final int all_videos = 2131230866;
        public static final int camera_attach = 2131230884;
        public static final int camera_cancel = 2131230885;
        public static final int camera_crop = 2131230886;
        public static final int camera_label = 2131230887;
        public static final int camera_pick_wallpaper = 2131230889;
        public static final int camera_play = 2131230890;
        public static final int camera_set = 2131230891;
        public static final int camera_setas_wallpaper = 2131230892;
        public static final int camera_share = 2131230893;
        public static final int camera_toss = 2131230894;
        public static final int camerasettings = 2131230895;
        public static final int capture_picture = 2131230897;
        public static final int capture_video = 2131230898;
        public static final int confirm_delete_message = 2131230916;
        public static final int confirm_delete_multiple_message = 2131230917;
        public static final int confirm_delete_title = 2131230918;
        public static final int confirm_delete_video_message = 2131230919;
        public static final int context_menu_header = 2131230921;
        public static final int crop_discard_text = 2131230925;
        public static final int crop_label = 2131230926;
        public static final int crop_save_text = 2131230927;
        public static final int default_value_pref_gallery_size = 2131230931;
        public static final int default_value_pref_gallery_slideshow_interval = 2131230932;
        public static final int default_value_pref_gallery_slideshow_transition = 2131230933;
        public static final int default_value_pref_gallery_sort = 2131230934;
        public static final int delete_images_message = 2131230936;
        public static final int details = 2131230939;
        public static final int details_bit_rate = 2131230940;
        public static final int details_codec = 2131230941;
        public static final int details_date_taken = 2131230942;
        public static final int details_dimension_x = 2131230943;
        public static final int details_duration = 2131230944;
        public static final int details_file_size = 2131230945;
        public static final int details_format = 2131230946;
        public static final int details_fps = 2131230947;
        public static final int details_frame_rate = 2131230948;
        public static final int details_hms = 2131230949;
        public static final int details_image_latitude = 2131230950;
        public static final int details_image_location = 2131230951;
        public static final int details_image_longitude = 2131230952;
        public static final int details_image_make = 2131230953;
        public static final int details_image_model = 2131230954;
        public static final int details_image_resolution = 2131230955;
        public static final int details_image_whitebalance = 2131230956;
        public static final int details_kbps = 2131230957;
        public static final int details_mbps = 2131230958;
        public static final int details_ms = 2131230959;
        public static final int details_ok = 2131230960;
        public static final int details_panel_title = 2131230961;
        public static final int file_info_title = 2131231000;
        public static final int gadget_title = 2131231005;
        public static final int gallery_camera_bucket_name = 2131231006;
        public static final int gallery_camera_media_bucket_name = 2131231007;
        public static final int gallery_camera_videos_bucket_name = 2131231008;
        public static final int gallery_label = 2131231009;
        public static final int gallery_picker_label = 2131231010;
        public static final int image_gallery_NoImageView_text = 2131231016;
        public static final int loading_video = 2131231021;
        public static final int movieviewlabel = 2131231027;
        public static final int multiface_crop_help = 2131231028;
        public static final int multiselect = 2131231029;
        public static final int multiselect_cancel = 2131231030;
        public static final int multiselect_delete = 2131231031;
        public static final int multiselect_share = 2131231032;
        public static final int no_location_image = 2131231037;
        public static final int no_storage = 2131231038;
        public static final int no_way_to_share = 2131231039;
        public static final int no_way_to_share_image = 2131231040;
        public static final int no_way_to_share_video = 2131231041;
        public static final int not_enough_space = 2131231044;
        public static final int photos_gallery_title = 2131231062;
        public static final int pick_photos_gallery_title = 2131231063;
        public static final int pick_videos_gallery_title = 2131231064;
        public static final int pref_gallery_category = 2131231070;
        public static final int pref_gallery_confirm_delete_summary = 2131231071;
        public static final int pref_gallery_confirm_delete_title = 2131231072;
        public static final int pref_gallery_size_dialogtitle = 2131231073;
        public static final int pref_gallery_size_summary = 2131231074;
        public static final int pref_gallery_size_title = 2131231075;
        public static final int pref_gallery_slideshow_interval_dialogtitle = 2131231076;
        public static final int pref_gallery_slideshow_interval_summary = 2131231077;
        public static final int pref_gallery_slideshow_interval_title = 2131231078;
        public static final int pref_gallery_slideshow_repeat_summary = 2131231079;
        public static final int pref_gallery_slideshow_repeat_title = 2131231080;
        public static final int pref_gallery_slideshow_shuffle_summary = 2131231081;
        public static final int pref_gallery_slideshow_shuffle_title = 2131231082;
        public static final int pref_gallery_slideshow_transition_dialogtitle = 2131231083;
        public static final int pref_gallery_slideshow_transition_summary = 2131231084;
        public static final int pref_gallery_slideshow_transition_title = 2131231085;
        public static final int pref_gallery_sort_dialogtitle = 2131231086;
        public static final int pref_gallery_sort_summary = 2131231087;
        public static final int pref_gallery_sort_title = 2131231088;
        public static final int pref_slideshow_category = 2131231089;
        public static final int preferences_label = 2131231090;
        public static final int preparing_sd = 2131231091;
        public static final int resume_playing_message = 2131231101;
        public static final int resume_playing_restart = 2131231102;
        public static final int resume_playing_resume = 2131231103;
        public static final int resume_playing_title = 2131231104;
        public static final int rotate = 2131231105;
        public static final int rotate_left = 2131231106;
        public static final int rotate_right = 2131231107;
        public static final int runningFaceDetection = 2131231108;
        public static final int savingImage = 2131231109;
        public static final int sendImage = 2131231122;
        public static final int sendVideo = 2131231123;
        public static final int send_media_files = 2131231124;
        public static final int setImage = 2131231125;
        public static final int show_on_map = 2131231131;
        public static final int slide_show = 2131231133;
        public static final int video_context_menu_header = 2131231163;
        public static final int video_exceed_mms_limit = 2131231164;
        public static final int video_play = 2131231165;
        public static final int videos_gallery_title = 2131231166;
        public static final int view = 2131231167;
        public static final int view_label = 2131231168;
        public static final int wait = 2131231169;
        public static final int wallpaper = 2131231170;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427340;
        /**
         * Application theme.
         */
        public static final int AppTheme = 2131427498;
    }

    /**
     * < styleable name="CropImageView">
     * < attr name="guidelines" />
     * < attr name="fixAspectRatio" />
     * < attr name="aspectRatioX" />
     * < attr name="aspectRatioY" />
     * < attr name="imageResource" />
     * < attr name="scaleType" />
     * < attr name="cropShape" />
     * </ styleable>
     */
    public static final class styleable {
        public static final int CropImageView_aspectRatioX = 2;
        public static final int CropImageView_aspectRatioY = 3;
        public static final int CropImageView_cropShape = 6;
        public static final int CropImageView_fixAspectRatio = 1;
        public static final int CropImageView_guidelines = 0;
        public static final int CropImageView_imageResource = 4;
        public static final int CropImageView_scaleType = 5;
        public static final int[] CropImageView = new int[] {
                R.attr.guidelines,
                R.attr.fixAspectRatio,
                R.attr.aspectRatioX,
                R.attr.aspectRatioY,
                R.attr.imageResource,
                R.attr.scaleType,
                R.attr.cropShape
        };
    }

}
