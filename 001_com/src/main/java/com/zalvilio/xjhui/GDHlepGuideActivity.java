package com.zalvilio.xjhui;

/**
 * The portal's help guide.
 */
public class GDHlepGuideActivity extends GDSimplePageActivity {
}
