// Stand-in for Meizu's SubAliasStatus (a vendor push service, not served by any registry); its receiver
// callback reads nothing from it.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
