package com.branezo.hpush;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131886111;
        private string() {}
    }

    public static final class raw {
        public static final int broker1 = 2131820544;
        public static final int brokernew = 2131820545;
        public static final int server_asia_release = 2131820547;
        private raw() {}
    }
}
