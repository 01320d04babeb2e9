package com.zalvilio.http;

/**
 * The older portal's name for the portal's HTTP calls.
 */
public class Http extends GDHttp {
}
