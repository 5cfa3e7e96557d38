package androidx.cardview;

public final class R {
	private R() {}

	public static final class attr {
		private attr() {}
		public static final int cardBackgroundColor = 0x7F040090;
		public static final int cardCornerRadius = 0x7F040091;
		public static final int cardElevation = 0x7F040092;
		public static final int cardMaxElevation = 0x7F040094;
		public static final int cardPreventCornerOverlap = 0x7F040095;
		public static final int cardUseCompatPadding = 0x7F040096;
		public static final int cardViewStyle;
		public static final int contentPadding = 0x7F040106;
		public static final int contentPaddingBottom = 0x7F040107;
		public static final int contentPaddingLeft = 0x7F040109;
		public static final int contentPaddingRight = 0x7F04010A;
		public static final int contentPaddingTop = 0x7F04010C;

		static {
			cardViewStyle = 0x7F040097;
		}
	}

	public static final class color {
		private color() {}
		public static final int cardview_dark_background;
		public static final int cardview_light_background;
		public static final int cardview_shadow_end_color;
		public static final int cardview_shadow_start_color;

		static {
			cardview_dark_background = 0x7F06002F;
			cardview_light_background = 0x7F060030;
			cardview_shadow_end_color = 0x7F060031;
			cardview_shadow_start_color = 0x7F060032;
		}
	}

	public static final class dimen {
		private dimen() {}
		public static final int cardview_compat_inset_shadow;
		public static final int cardview_default_elevation = 0x7F070059;
		public static final int cardview_default_radius = 0x7F07005A;

		static {
			cardview_compat_inset_shadow = 0x7F070058;
		}
	}

	public static final class style {
		private style() {}
		public static final int Base_CardView = 0x7F130011;
		public static final int CardView;
		public static final int CardView_Dark = 0x7F1300E9;
		public static final int CardView_Light = 0x7F1300EA;

		static {
			CardView = 0x7F1300E8;
		}
	}

	public static final class styleable {
		private styleable() {}
		public static final int[] CardView;
		public static final int CardView_android_minHeight;
		public static final int CardView_android_minWidth;
		public static final int CardView_cardBackgroundColor;
		public static final int CardView_cardCornerRadius;
		public static final int CardView_cardElevation;
		public static final int CardView_cardMaxElevation;
		public static final int CardView_cardPreventCornerOverlap;
		public static final int CardView_cardUseCompatPadding;
		public static final int CardView_contentPadding;
		public static final int CardView_contentPaddingBottom;
		public static final int CardView_contentPaddingLeft;
		public static final int CardView_contentPaddingRight;
		public static final int CardView_contentPaddingTop;

		static {
			CardView_android_minHeight = 1;
			CardView_android_minWidth = 0;
			CardView_cardBackgroundColor = 2;
			CardView_cardCornerRadius = 3;
			CardView_cardElevation = 4;
			CardView_cardMaxElevation = 5;
			CardView_cardPreventCornerOverlap = 6;
			CardView_cardUseCompatPadding = 7;
			CardView_contentPadding = 8;
			CardView_contentPaddingBottom = 9;
			CardView_contentPaddingLeft = 10;
			CardView_contentPaddingRight = 11;
			CardView_contentPaddingTop = 12;
			CardView = new int[] {
				0x0101013F,
				0x01010140,
				0x7F040090,
				0x7F040091,
				0x7F040092,
				0x7F040094,
				0x7F040095,
				0x7F040096,
				0x7F040106,
				0x7F040107,
				0x7F040109,
				0x7F04010A,
				0x7F04010C
			};
		}
	}
}
