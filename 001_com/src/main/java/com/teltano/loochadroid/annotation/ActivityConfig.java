package com.teltano.loochadroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * What an activity asks of the user before CampusActivityManager opens it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityConfig {

    /**
     * The user must be logged in.
     */
    boolean needLogin() default false;

    /**
     * The user must be logged in and have told the school (a complete profile).
     */
    boolean needIdentification() default false;
}
