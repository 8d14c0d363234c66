// Stand-in for the IronSource banner size (no registry serves the SDK).
package com.ironsource.mediationsdk;

public class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize();
}
