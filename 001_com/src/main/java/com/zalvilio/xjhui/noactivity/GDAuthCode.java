/*
 * Translates integer status codes into fixed message strings in the same shape as AuthCode: the
 * same named static int constants, with getErrorDesc forwarding to getRadiusError, whose switch
 * returns one literal per known code and a composed fallback for the rest. The set of codes
 * differs, though. There are no cases for 1021 to 1028 or 10210 to 10231, so those reach the
 * fallback here, and eight-digit codes from 11010000 to 13022000 are added. Case 3 also returns a
 * different literal from AuthCode's. No instance state is kept and no call order is required.
 */
package com.zalvilio.xjhui.noactivity;

public class GDAuthCode {
    /**
     * These non-final statics hold the same values as AuthCode's fields but are separate
     * variables. Reassigning one here does not affect AuthCode, and neither change alters the
     * literal cases in getRadiusError.
     */
    public static int NoError = 0;
    public static int NoServer1 = 300;
    public static int AuthFail = 301;
    /**
     * 333 has no case here either, so UnknownError is described by the fallback: "333" plus the
     * suffix.
     */
    public static int UnknownError = 333;
    /**
     * Unlike in AuthCode, VERSION_NOT_RIGHT (13019001), VerificatecodeOutTime (11060000) and
     * needauthcode (11062000) each have a matching case here. Their descriptions therefore come
     * from the switch rather than from the fallback.
     */
    public static int VERSION_NOT_RIGHT = 13019001;
    public static int TIME_OUT = 303;
    /**
     * WifiShutdown, GotoConfigWifi and NetworkException equal cases 100, 101 and 102, and
     * ErrorGetParams equals case 201, so each of these constants returns that case's text.
     */
    public static int WifiShutdown = 100;
    public static int GotoConfigWifi = 101;
    public static int NetworkException = 102;
    public static int ErrorGetParams = 201;
    public static int VerificatecodeOutTime = 11060000;
    public static int needauthcode = 11062000;

    /**
     * Pure delegation, so both method names give identical results.
     */
    public static String getErrorDesc(int code) {
        return getRadiusError(code);
    }

    /**
     * Returns a non-null String for every int, because unmatched codes fall to default and no
     * branch throws.
     */
    public static String getRadiusError(int code) {
        // Built on every call from the decimal code plus a fixed suffix literal. For example, 1025
        // gives "1025" followed by the suffix, because this switch has no case for 1025.
        String err = new StringBuilder(String.valueOf(String.valueOf(code))).append(":\u672a\u77e5\u9519\u8bef").toString();
        // Exact matches only, grouped as 0 to 15, 100 to 303, 901 to 990, and eight-digit codes
        // from 11010000 to 13022000. Any four- or five-digit code falls outside these groups and
        // reaches default.
        switch (code) {
            case 0:
                return "\u65e0\u9519\u8bef";
            case 1:
                return "\u65e0\u6548\u7684\u8bf7\u6c42\uff08\u9519\u8bef\u7801\uff1a1\uff09";
            case 2:
                return "\u4e0d\u652f\u6301\u8be5\u7cfb\u7edf\uff08\u9519\u8bef\u7801\uff1a2\uff09";
            // Code 3 returns a different literal from AuthCode's case 3, so the same code produces
            // different text depending on which class is called.
            case 3:
                return "\u4eb2\uff0c\u60a8\u4f7f\u7528\u7684\u5ba2\u6237\u7aef\u7248\u672c\u5df2\u88ab\u505c\u7528\uff0c\u8bf7\u5230\u5b98\u7f51\u4e0b\u8f7d\u6700\u65b0\u7248\u672c\u8bd5\u8bd5\u5427\u3002\uff08\u9519\u8bef\u7801\uff1a3\uff09";
            case 10:
                return "\u65e0\u6548\u7684\u5ba2\u6237\u7aefIP\u5730\u5740\uff08\u9519\u8bef\u7801\uff1a10\uff09";
            case 11:
                return "\u65e0\u6548\u7684\u5ba2\u6237\u7aefMAC\u5730\u5740\uff08\u9519\u8bef\u7801\uff1a11\uff09";
            case 12:
                return "\u65e0\u6548\u7684\u5ba2\u6237\u7aefID\uff08\u9519\u8bef\u7801\uff1a12\uff09";
            case 13:
                return "\u65e0\u6548\u7684\u7b97\u6cd5ID\uff08\u9519\u8bef\u7801\uff1a13\uff09";
            case 14:
                return "\u65e0\u6548\u7684ticket\uff08\u9519\u8bef\u7801\uff1a14\uff09";
            case 15:
                return "\u6821\u9a8c\u503c\u9519\u8bef\uff08\u9519\u8bef\u7801\uff1a15\uff09";
            case 100:
                return "\u65e0\u6548\u7684\u7528\u6237\u540d\u3001\u5bc6\u7801\uff08\u9519\u8bef\u7801\uff1a100\uff09";
            case 101:
                return "\u65e0\u6548\u7684\u6311\u6218\u503c\uff08\u9519\u8bef\u7801\uff1a101\uff09";
            case 102:
                return "\u60a8\u7684\u62e8\u53f7\u8bf7\u6c42\u5df2\u88ab\u670d\u52a1\u5668\u62d2\u7edd\uff0c\u8be6\u60c5\u8bf7\u8054\u7cfb10000\u67e5\u8be2\uff08\u9519\u8bef\u7801\uff1a102\uff09";
            case 103:
                return "\u7f51\u5173\u53ef\u5bb9\u7eb3\u7684\u63a5\u5165\u6570\u5df2\u6ee1\uff08\u9519\u8bef\u7801\uff1a103\uff09";
            case 104:
                return "\u5bf9\u5e94\u7684\u7528\u6237\u4e0d\u5b58\u5728\uff08\u9519\u8bef\u7801\uff1a104\uff09";
            case 105:
                return "\u7528\u6237\u8d26\u53f7\u53d7\u9650\uff08\u9519\u8bef\u7801\uff1a105\uff09";
            case 111:
                return "\u65e0\u6548\u7684\u8bf7\u6c42\uff0c\u68c0\u67e5\u7f51\u7edc\uff08\u9519\u8bef\u7801\uff1a111\uff09";
            case 200:
                return "\u5bc6\u94a5\u8fc7\u671f\uff08\u9519\u8bef\u7801\uff1a200\uff09";
            case 201:
                return "\u83b7\u53d6\u53c2\u6570\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u65e0\u7ebf\u7f51\u7edc\u540e\u91cd\u8bd5\u3002\uff08\u9519\u8bef\u7801\uff1a201\uff09";
            case 202:
                return "\u8bf7\u8fde\u63a5\u6821\u56ed\u5171\u4eabWIFI\uff08\u9519\u8bef\u7801\uff1a202\uff09";
            case 222:
                return "\u60a8\u5df2\u8fde\u63a5\u53ef\u7528\u7f51\u7edc\uff08\u9519\u8bef\u7801\uff1a222\uff09";
            case 300:
                return "\u6b63\u5728\u7b49\u5f85\u7ec8\u7aef\u53d1\u8d77\u8ba4\u8bc1\uff08\u9519\u8bef\u7801\uff1a300\uff09";
            case 301:
                return "\u6b63\u5728\u7b49\u5f85\u670d\u52a1\u7aef\u8fdb\u884c\u9a8c\u8bc1\uff08\u9519\u8bef\u7801\uff1a301\uff09";
            case 303:
                return "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff08303\uff09";
            case 901:
                return "(>\ufe4f<)\u5ba2\u6237\u7aef\u670d\u52a1\u5668\u597d\u50cf\u62bd\u98ce\u4e86\uff0c\u7a0b\u5e8f\u733f\u6b63\u5728\u52aa\u529b\u62a2\u4fee\u4e2d\uff01\uff08\u9519\u8bef\u7801\uff1a901\uff09";
            case 902:
                return "(>\ufe4f<)\u5ba2\u6237\u7aef\u670d\u52a1\u5668\u597d\u50cf\u62bd\u98ce\u4e86\uff0c\u7a0b\u5e8f\u733f\u6b63\u5728\u52aa\u529b\u62a2\u4fee\u4e2d\uff01\uff08\u9519\u8bef\u7801\uff1a902\uff09";
            case 990:
                return "(>\ufe4f<)\u5ba2\u6237\u7aef\u670d\u52a1\u5668\u597d\u50cf\u62bd\u98ce\u4e86\uff0c\u7a0b\u5e8f\u733f\u6b63\u5728\u52aa\u529b\u62a2\u4fee\u4e2d\uff01\uff08\u9519\u8bef\u7801\uff1a990\uff09";
            // Some literals in this block begin with the code digits as well as ending with them,
            // so the number appears twice. This holds for this case and for 13001000 to 13017000
            // except 13015000.
            case 11010000:
                return "11010000\uff1a\u627e\u4e0d\u5230SDX\u4fe1\u606f\uff0c\u8bf7\u54a8\u8be2\u6821\u56ed\u7f51\u7edc\u7aef\u53e3\u662f\u5426\u5df2\u5f00\u901a\uff08\u9519\u8bef\u7801\uff1a11010000\uff09";
            // Cases 11060000 and 11062000 are the values of VerificatecodeOutTime and
            // needauthcode.
            case 11060000:
                return "\u8bf7\u91cd\u65b0\u83b7\u53d6\u9a8c\u8bc1\u7801\uff01\uff08\u9519\u8bef\u7801\uff1a11060000\uff09";
            case 11062000:
                return "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801\uff01\uff08\u9519\u8bef\u7801\uff1a11062000\uff09";
            case 11063000:
                return "\u9a8c\u8bc1\u7801\u9519\u8bef\uff01\u8bf7\u91cd\u65b0\u8f93\u5165\u9a8c\u8bc1\u7801\uff01\uff08\u9519\u8bef\u7801\uff1a11063000\uff09";
            case 11064000:
                return "\u8d26\u53f7\u767b\u9646\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf75\u5206\u949f\u540e\u518d\u91cd\u65b0\u767b\u9646\uff08\u9519\u8bef\u7801\uff1a11064000\uff09";
            case 13001000:
                return "13001000:\u8ba4\u8bc1\u8bf7\u6c42\u88ab\u62d2\u7edd\uff08\u9519\u8bef\u7801\uff1a13001000\uff09";
            case 13003000:
                return "13003000:\u8ba4\u8bc1\u670d\u52a1\u5668\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff08\u9519\u8bef\u7801\uff1a13003000\uff09";
            case 13005000:
                return "13005000:\u8bf7\u6c42\u8ba4\u8bc1\u8d85\u65f6,\u8bf7\u68c0\u67e5\u7f51\u7edc\u63a5\u53e3\u540e\u91cd\u8bd5\uff08\u9519\u8bef\u7801\uff1a13005000\uff09";
            // Cases 13012000 and 13016000 return the same text apart from the two copies of the
            // code digits.
            case 13012000:
                return "13012000:\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef\uff0c\u6ce8\u610f\u5e10\u53f7\u65e0\u9700@\u540e\u7f00\uff08\u9519\u8bef\u7801\uff1a13012000\uff09";
            case 13014000:
                return "13014000:\u7ec8\u7aef\u6570\u8d85\u51fa\u9650\u5236\uff0c\u8bf7\u5148\u9000\u51fa\u5176\u4ed6\u5df2\u767b\u5f55\u7ec8\u7aef\uff08\u9519\u8bef\u7801\uff1a13014000\uff09";
            case 13015000:
                return "\u60a8\u7684\u4f59\u989d\u4e0d\u8db3\uff0c\u8bf7\u5148\u8fdb\u884c\u5145\u503c\u7f34\u8d39\uff01\uff08\u9519\u8bef\u7801\uff1a13015000\uff09";
            case 13016000:
                return "13016000:\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef\uff0c\u6ce8\u610f\u5e10\u53f7\u65e0\u9700@\u540e\u7f00\uff08\u9519\u8bef\u7801\uff1a13016000\uff09";
            case 13017000:
                return "13017000:\u5e10\u53f7\u72b6\u6001\u5f02\u5e38\uff0c\u8bf7\u54a8\u8be2\u6821\u56ed\u8425\u4e1a\u5385\uff08\u9519\u8bef\u7801\uff1a13017000\uff09";
            case 13018000:
                return "\u62e8\u53f7\u7c7b\u578b\u9519\u8bef\uff01\uff08\u9519\u8bef\u7801\uff1a13018000\uff09";
            case 13019000:
                return "\u7ec8\u7aef\u7c7b\u578b\u9519\u8bef\uff01\uff08\u9519\u8bef\u7801\uff1a13019000\uff09";
            // 13019001 is a separate exact case next to 13019000 and is the value of
            // VERSION_NOT_RIGHT.
            case 13019001:
                return "\u5ba2\u6237\u7aef\u7248\u672c\u5df2\u88ab\u505c\u7528\uff01\uff08\u9519\u8bef\u7801\uff1a13019001\uff09";
            case 13020000:
                return "\u4f53\u9a8c\u6d3b\u52a8\u5df2\u7ed3\u675f\uff08\u9519\u8bef\u7801\uff1a13020000\uff09";
            case 13021000:
                return "\u4f53\u9a8c\u5e10\u53f7\u5df2\u8fc7\u671f\uff08\u9519\u8bef\u7801\uff1a13021000\uff09";
            case 13022000:
                return "\u4eca\u65e5\u4f53\u9a8c\u65f6\u957f\u5df2\u7528\u5b8c\uff0c\u8bf7\u660e\u5929\u518d\u8bd5\uff08\u9519\u8bef\u7801\uff1a13022000\uff09";
            // Reached for unmatched codes such as 333, 1025 or 10231, and returns the fallback
            // composed before the switch.
            default:
                return err;
        }
    }
}
