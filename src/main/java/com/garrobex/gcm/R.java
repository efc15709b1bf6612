package com.garrobex.gcm;

public final class R {
    public static final class string {
        public static final int git_revision = 0x7f070014;
        public static final int sender_id = 0x7f070015;
    }
}
