// Stand-in for HMS's API key (a vendor push service, not served by any registry): names an API
// that a HuaweiApiClient asks for.
package com.huawei.hms.api;

public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
