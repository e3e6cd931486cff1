package edu.byu.scriptures15;

public final class R {
    public static final class array {
        public static final int grid_modes=0x7f060000;
        public static final int grid_modes_values=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int back_button=0x7f020000;
        public static final int back_button_9=0x7f020001;
        public static final int back_button_focused=0x7f020002;
        public static final int back_button_focused_nm=0x7f020003;
        public static final int back_button_nm=0x7f020004;
        public static final int back_button_nm_9=0x7f020005;
        public static final int back_button_pressed=0x7f020006;
        public static final int back_button_pressed_nm=0x7f020007;
        public static final int bgnd_10_10=0x7f020008;
        public static final int bgnd_10_10_repeat=0x7f020009;
        public static final int bgnd_1_43=0x7f02000a;
        public static final int bgnd_1_43_nm=0x7f02000b;
        public static final int bgnd_1_44=0x7f02000c;
        public static final int bgnd_1_44_nm=0x7f02000d;
        public static final int empty=0x7f02000e;
        public static final int expander_group=0x7f02000f;
        public static final int expander_ic_maximized=0x7f020010;
        public static final int expander_ic_minimized=0x7f020011;
        public static final int fac1_420x416=0x7f020012;
        public static final int fac2_450x427=0x7f020013;
        public static final int fac3_550x360=0x7f020014;
        public static final int generic_button=0x7f020015;
        public static final int grid_book_60_32=0x7f020016;
        public static final int grid_book_60_32_nm=0x7f020017;
        public static final int grid_book_focused_60_32=0x7f020018;
        public static final int grid_book_pressed_60_32=0x7f020019;
        public static final int grid_button=0x7f02001a;
        public static final int grid_button1=0x7f02001b;
        public static final int grid_button1_nm=0x7f02001c;
        public static final int grid_button2=0x7f02001d;
        public static final int grid_button2_nm=0x7f02001e;
        public static final int grid_button3=0x7f02001f;
        public static final int grid_button3_nm=0x7f020020;
        public static final int grid_button4=0x7f020021;
        public static final int grid_button4_nm=0x7f020022;
        public static final int grid_button5=0x7f020023;
        public static final int grid_button5_nm=0x7f020024;
        public static final int grid_button_nm=0x7f020025;
        public static final int home_icon=0x7f020026;
        public static final int homepage_top_shadow=0x7f020027;
        public static final int icon=0x7f020028;
        public static final int layered=0x7f020029;
        public static final int layered1=0x7f02002a;
        public static final int layered1_nm=0x7f02002b;
        public static final int layered2=0x7f02002c;
        public static final int layered2_nm=0x7f02002d;
        public static final int layered3=0x7f02002e;
        public static final int layered3_nm=0x7f02002f;
        public static final int layered4=0x7f020030;
        public static final int layered4_nm=0x7f020031;
        public static final int layered5=0x7f020032;
        public static final int layered5_nm=0x7f020033;
        public static final int right_nav_button=0x7f020034;
        public static final int sci_picture=0x7f020035;
        public static final int title_bar_shadow=0x7f020036;
        public static final int top_menu_background=0x7f020037;
        public static final int top_menu_background_nm=0x7f020038;
        public static final int volume_divider=0x7f020039;
        public static final int volume_divider_nm=0x7f02003a;
        public static final int volume_divider_top_border=0x7f02003b;
        public static final int volume_divider_top_border_nm=0x7f02003c;
        public static final int black=0x7f02003d;
        public static final int transparent_background=0x7f02003e;
    }
    public static final class id {
        public static final int aboutButton=0x7f090024;
        public static final int activityTitle=0x7f090025;
        public static final int backButton=0x7f090015;
        public static final int booksButton=0x7f090001;
        public static final int cancel=0x7f09000f;
        public static final int chapterGridView=0x7f090003;
        public static final int chaptersButton=0x7f090009;
        public static final int citationsButton=0x7f090004;
        public static final int customText=0x7f09000c;
        public static final int gridItem=0x7f090014;
        public static final int gridNavBar=0x7f090000;
        public static final int gridScroller=0x7f09000a;
        public static final int gridSpace=0x7f09000b;
        public static final int helpTitle=0x7f090016;
        public static final int homeButton=0x7f090013;
        public static final int loadProgress=0x7f090005;
        public static final int loadProgressInd=0x7f090006;
        public static final int loading_indicator=0x7f090012;
        public static final int navShadow=0x7f090008;
        public static final int nd_description=0x7f090019;
        public static final int nd_image=0x7f090017;
        public static final int nd_progress=0x7f09001a;
        public static final int nd_progress_text=0x7f090018;
        public static final int nightMode=0x7f09001e;
        public static final int progress=0x7f09000d;
        public static final int progressMessage=0x7f090027;
        public static final int progress_horizontal=0x7f090026;
        public static final int resultsBanner=0x7f09001d;
        public static final int screen=0x7f090010;
        public static final int scriptureRef=0x7f090002;
        public static final int searchButton=0x7f09001c;
        public static final int searchText=0x7f09001b;
        public static final int splashCredits1=0x7f090021;
        public static final int splashCredits2=0x7f090022;
        public static final int splashTitle=0x7f09001f;
        public static final int splashVersion=0x7f090020;
        public static final int splashWebLink=0x7f090023;
        public static final int time_remaining=0x7f09000e;
        public static final int title_text=0x7f090011;
        public static final int transparent_text=0x7f090029;
        public static final int webview=0x7f090007;
        public static final int widgetActivityLayout=0x7f090028;
    }
    public static final class layout {
        public static final int citation_chapter_grid=0x7f030000;
        public static final int citation_document_view=0x7f030001;
        public static final int citation_list=0x7f030002;
        public static final int citationbookgrid=0x7f030003;
        public static final int downloader=0x7f030004;
        public static final int downloader_title=0x7f030005;
        public static final int exp_list_group=0x7f030006;
        public static final int grid=0x7f030007;
        public static final int grid_item=0x7f030008;
        public static final int help_view=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int notify_download_progress=0x7f03000b;
        public static final int search=0x7f03000c;
        public static final int settings=0x7f03000d;
        public static final int splash=0x7f03000e;
        public static final int widget_activity=0x7f03000f;
    }
    public static final class raw {
        public static final int swipegestures=0x7f050000;
    }
    public static final class string {
        public static final int about_button=0x7f070000;
        public static final int app_name=0x7f070001;
        public static final int book_grid=0x7f070004;
        public static final int chapter_select=0x7f070005;
        public static final int dialog_fatal_message=0x7f070008;
        public static final int dialog_fatal_title=0x7f070007;
        public static final int dialog_ok_button=0x7f070009;
        public static final int download_activity_cancel=0x7f07000d;
        public static final int download_activity_cleaning_up=0x7f070012;
        public static final int download_activity_download_failure=0x7f070019;
        public static final int download_activity_download_stopped=0x7f070018;
        public static final int download_activity_extract_title=0x7f07000c;
        public static final int download_activity_extracting=0x7f070010;
        public static final int download_activity_extracting_file=0x7f070011;
        public static final int download_activity_progress=0x7f07000e;
        public static final int download_activity_quit=0x7f07001b;
        public static final int download_activity_retry=0x7f07001a;
        public static final int download_activity_time_remaining=0x7f070013;
        public static final int download_activity_time_remaining_days=0x7f070017;
        public static final int download_activity_time_remaining_hours=0x7f070016;
        public static final int download_activity_time_remaining_minutes=0x7f070014;
        public static final int download_activity_time_remaining_seconds=0x7f070015;
        public static final int download_activity_title=0x7f07000b;
        public static final int download_activity_verifying=0x7f07000f;
        public static final int download_again=0x7f07000a;
        public static final int download_service_label=0x7f07001c;
        public static final int download_service_started=0x7f07001d;
        public static final int download_service_stopped=0x7f07001e;
        public static final int navigation=0x7f070025;
        public static final int pref_display_counts_summary_off=0x7f070027;
        public static final int pref_display_counts_summary_on=0x7f070028;
        public static final int pref_display_counts_title=0x7f070026;
        public static final int pref_grid_mode_summary_off=0x7f07002a;
        public static final int pref_grid_mode_summary_on=0x7f07002b;
        public static final int pref_grid_mode_title=0x7f070029;
        public static final int pref_hide_zeroes_summary_off=0x7f07002d;
        public static final int pref_hide_zeroes_summary_on=0x7f07002e;
        public static final int pref_hide_zeroes_title=0x7f07002c;
        public static final int pref_night_mode_summary_off=0x7f070030;
        public static final int pref_night_mode_summary_on=0x7f070031;
        public static final int pref_night_mode_title=0x7f07002f;
        public static final int resultItem=0x7f070003;
        public static final int results=0x7f070002;
        public static final int scripture_reader=0x7f070024;
        public static final int splash_credits1=0x7f070021;
        public static final int splash_credits2=0x7f070022;
        public static final int splash_title=0x7f07001f;
        public static final int splash_version=0x7f070020;
        public static final int splash_web_link=0x7f070023;
        public static final int success=0x7f070006;
    }
    public static final class style {
        public static final int SciTheme=0x7f080008;
        public static final int Theme=0x7f080006;
        public static final int Theme_Transparent=0x7f080007;
        public static final int h1=0x7f080000;
        public static final int h2=0x7f080001;
        public static final int h3=0x7f080002;
        public static final int homeButton=0x7f080005;
        public static final int homeTitleText=0x7f080004;
        public static final int volumeHeader=0x7f080003;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
