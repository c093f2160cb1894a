package com.torberio.game.proxy.stat.umeng;

public final class R
{
    public static final class style
    {
        public final static int AppBaseTheme = 2131099648;
        public final static int AppTheme = 2131099649;
    }

    public static final class string
    {
        public final static int app_name = 2131034112;
    }
    
    public static final class drawable
    {
        public final static int ic_launcher = 2130837561;
    }
}
