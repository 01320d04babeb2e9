package com.zalvilio.xjhui;

/**
 * Feedback and advice to the portal.
 */
public class GDFeedbackAndAdviceActivity extends GDSimplePageActivity {
}
