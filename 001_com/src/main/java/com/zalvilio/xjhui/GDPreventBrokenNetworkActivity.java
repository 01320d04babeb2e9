package com.zalvilio.xjhui;

/**
 * How to keep the portal connection from dropping.
 */
public class GDPreventBrokenNetworkActivity extends GDSimplePageActivity {
}
