package com.zalvilio.xjhui;

/**
 * The portal account's online fees.
 */
public class GDOnlineMoneyActivity extends GDSimplePageActivity {
}
