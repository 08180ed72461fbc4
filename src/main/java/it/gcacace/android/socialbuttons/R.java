package it.gcacace.android.socialbuttons;

public final class R {
    public static final class attr {
        public static final int fbannotation = 2130968702;
        public static final int fbhideIfZero = 2130968703;
        public static final int fbsharesUrl = 2130968704;
        public static final int fbtype = 2130968705;
        public static final int twannotation = 2130968883;
        public static final int twhideIfZero = 2130968884;
        public static final int twsharesPrefix = 2130968885;
        public static final int twsharesSuffix = 2130968886;
        public static final int twsharesUrl = 2130968887;
        public static final int twtype = 2130968888;
    }

    public static final class color {
        public static final int fb_like_cloud_text = 2131099713;
        public static final int fb_like_text = 2131099714;
    }

    public static final class drawable {
        public static final int bg_baloon_normal = 2131230804;
        public static final int bg_button_facebook_medium = 2131230805;
        public static final int bg_button_facebook_medium_n = 2131230806;
        public static final int bg_button_facebook_medium_p = 2131230807;
        public static final int bg_button_facebook_normal = 2131230808;
        public static final int bg_button_facebook_normal_n = 2131230809;
        public static final int bg_button_facebook_normal_p = 2131230810;
        public static final int bg_button_twitter_normal = 2131230811;
        public static final int bg_button_twitter_normal_n = 2131230812;
        public static final int bg_button_twitter_normal_p = 2131230813;
        public static final int bg_cloud_facebook_medium = 2131230814;
        public static final int icon_fb = 2131230904;
        public static final int icon_like_normal = 2131230905;
        public static final int icon_twitter_normal = 2131230906;
    }

    public static final class id {
        public static final int bubble = 2131296334;
        public static final int bubble_onload = 2131296335;
        public static final int fb_like_cloud = 2131296398;
        public static final int fb_like_cloud_progress = 2131296399;
        public static final int fb_like_cloud_text = 2131296400;
        public static final int medium = 2131296457;
        public static final int none = 2131296464;
        public static final int normal = 2131296465;
    }

    public static final class layout {
        public static final int button_facebook_medium = 2131427358;
        public static final int button_facebook_normal = 2131427359;
        public static final int button_twitter_normal = 2131427360;
    }

    public static final class string {
        public static final int fb_like = 2131689637;
        public static final int fb_like_failed = 2131689638;
        public static final int fb_like_thousands = 2131689639;
    }

    public static final class style {
        public static final int FbLikeButtonCloudTextMedium = 2131755164;
        public static final int FbLikeButtonCloudTextNormal = 2131755165;
        public static final int FbLikeButtonTextMedium = 2131755166;
        public static final int FbLikeButtonTextNormal = 2131755167;
    }

    public static final class styleable {
        public static final int[] FacebookSharesButton = new int[]{2130968702, 2130968703, 2130968704, 2130968705};
        public static final int FacebookSharesButton_fbannotation = 0;
        public static final int FacebookSharesButton_fbhideIfZero = 1;
        public static final int FacebookSharesButton_fbsharesUrl = 2;
        public static final int FacebookSharesButton_fbtype = 3;
        public static final int[] TwitterSharesButton = new int[]{2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888};
        public static final int TwitterSharesButton_twannotation = 0;
        public static final int TwitterSharesButton_twhideIfZero = 1;
        public static final int TwitterSharesButton_twsharesPrefix = 2;
        public static final int TwitterSharesButton_twsharesSuffix = 3;
        public static final int TwitterSharesButton_twsharesUrl = 4;
        public static final int TwitterSharesButton_twtype = 5;
    }
}
