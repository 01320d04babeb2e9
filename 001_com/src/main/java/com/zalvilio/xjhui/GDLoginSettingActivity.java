package com.zalvilio.xjhui;

/**
 * The portal's login settings.
 */
public class GDLoginSettingActivity extends GDSimplePageActivity {
}
