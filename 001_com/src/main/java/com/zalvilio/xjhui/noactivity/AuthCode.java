/*
 * Maps integer status codes to fixed message strings and leaves it to the caller to decide what to
 * do with the text. The static int fields give some of those codes a name. getErrorDesc forwards
 * to getRadiusError, which switches on the code and returns either a literal for a known value or
 * a composed fallback for any other. No state is kept beyond the static fields, and the methods
 * need no particular call order.
 */
package com.zalvilio.xjhui.noactivity;

public class AuthCode {
    /**
     * These fields are static but not final, so any code can reassign them at runtime.
     * getRadiusError switches on literal numbers rather than on these fields, so a reassigned
     * field would no longer select the message for its old value.
     */
    public static int NoError = 0;
    public static int NoServer1 = 300;
    public static int AuthFail = 301;
    /**
     * 333 has no case in getRadiusError, so describing UnknownError yields the fallback text:
     * "333" followed by the fixed suffix.
     */
    public static int UnknownError = 333;
    /**
     * No case in this class matches 13019001, 11060000 or 11062000. VERSION_NOT_RIGHT,
     * VerificatecodeOutTime and needauthcode therefore all reach the default branch here.
     */
    public static int VERSION_NOT_RIGHT = 13019001;
    public static int TIME_OUT = 303;
    /**
     * WifiShutdown, GotoConfigWifi and NetworkException (100, 101, 102) share their values with
     * switch cases 100 to 102, and ErrorGetParams shares 201 with case 201. Passing one of these
     * constants returns that case's message, and the int alone cannot tell the two meanings apart.
     */
    public static int WifiShutdown = 100;
    public static int GotoConfigWifi = 101;
    public static int NetworkException = 102;
    public static int ErrorGetParams = 201;
    public static int VerificatecodeOutTime = 11060000;
    public static int needauthcode = 11062000;

    /**
     * Pure delegation, so both method names give identical results for every code.
     */
    public static String getErrorDesc(int code) {
        return getRadiusError(code);
    }

    /**
     * Returns a non-null String for every int, negatives included, because unmatched values fall
     * to default and no branch throws.
     */
    public static String getRadiusError(int code) {
        // The fallback is built before the switch on every call, from the decimal form of code
        // followed by a fixed suffix literal. For example, code 7 gives "7" plus that suffix and
        // code -1 gives "-1" plus it.
        String err = new StringBuilder(String.valueOf(String.valueOf(code))).append(":\u672a\u77e5\u9519\u8bef").toString();
        // Cases are exact matches on literal ints in the ranges 0 to 15, 100 to 303, 901 to 990,
        // 1021 to 1028 and 10210 to 10231. Values between the listed cases, such as 4 or 500, have
        // no case.
        switch (code) {
            // Code 0 is the only case whose literal carries no digits; every other case's message
            // ends with its code number.
            case 0:
                return "\u65e0\u9519\u8bef";
            case 1:
                return "\u65e0\u6548\u7684\u8bf7\u6c42\uff08\u9519\u8bef\u7801\uff1a1\uff09";
            case 2:
                return "\u4e0d\u652f\u6301\u8be5\u7cfb\u7edf\uff08\u9519\u8bef\u7801\uff1a2\uff09";
            case 3:
                return "\u4e0d\u652f\u6301\u8be5\u5ba2\u6237\u7aef\uff08\u9519\u8bef\u7801\uff1a3\uff09";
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
            // This literal places the digits 303 differently from the surrounding cases, so code
            // that parses the number out of messages must handle both forms.
            case 303:
                return "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff08303\uff09";
            // Codes 901, 902 and 990 return the same message body and differ only in the trailing
            // digits.
            case 901:
                return "(>\ufe4f<)\u5ba2\u6237\u7aef\u670d\u52a1\u5668\u597d\u50cf\u62bd\u98ce\u4e86\uff0c\u7a0b\u5e8f\u733f\u6b63\u5728\u52aa\u529b\u62a2\u4fee\u4e2d\uff01\uff08\u9519\u8bef\u7801\uff1a901\uff09";
            case 902:
                return "(>\ufe4f<)\u5ba2\u6237\u7aef\u670d\u52a1\u5668\u597d\u50cf\u62bd\u98ce\u4e86\uff0c\u7a0b\u5e8f\u733f\u6b63\u5728\u52aa\u529b\u62a2\u4fee\u4e2d\uff01\uff08\u9519\u8bef\u7801\uff1a902\uff09";
            case 990:
                return "(>\ufe4f<)\u5ba2\u6237\u7aef\u670d\u52a1\u5668\u597d\u50cf\u62bd\u98ce\u4e86\uff0c\u7a0b\u5e8f\u733f\u6b63\u5728\u52aa\u529b\u62a2\u4fee\u4e2d\uff01\uff08\u9519\u8bef\u7801\uff1a990\uff09";
            // Cases 1021 to 1028 and 10210 to 10231 exist only in this class, and GDAuthCode
            // returns its fallback for them.
            case 1021:
                return "\u7528\u6237\u5904\u4e8e\u9650\u5236\u72b6\u6001\uff0c\u8bf7\u8054\u7cfb10000\u53f7\uff08\u9519\u8bef\u7801\uff1a1021\uff09";
            case 1022:
                return "\u8d26\u53f7\u4e0d\u7b26\u5408\u89c4\u8303\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff08\u9519\u8bef\u7801\uff1a1022\uff09";
            case 1023:
                return "\u7528\u6237\u672a\u6ce8\u518c\uff08\u9519\u8bef\u7801\uff1a1023\uff09";
            case 1024:
                return "\u7528\u6237\u5e10\u53f7\u72b6\u6001\u4e0d\u6b63\u786e\uff0c\u8bf7\u8054\u7cfb10000\u53f7\uff08\u9519\u8bef\u7801\uff1a1024\uff09";
            case 1025:
                return "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef\uff08\u9519\u8bef\u7801\uff1a1025\uff09";
            case 1026:
                return "\u5df2\u8d85\u51fa\u7ec8\u7aef\u4f7f\u7528\u9650\u5236\u6570\uff0c\u8bf7\u6ce8\u9500\u5176\u4ed6\u7ec8\u7aef\u540e\u91cd\u8bd5\uff08\u9519\u8bef\u7801\uff1a1026\uff09";
            case 1027:
                return "\u53d7\u9650\u65f6\u95f4\u6bb5\uff0c\u6682\u505c\u670d\u52a1\uff08\u9519\u8bef\u7801\uff1a1027\uff09";
            case 1028:
                return "\u7aef\u53e3\u7ed1\u5b9a\u9519\u8bef\uff0c\u8bf7\u8054\u7cfb10000\u53f7\uff08\u9519\u8bef\u7801\uff1a1028\uff09";
            // The 10210 block has gaps at 10211, 10215 to 10217 and 10222 to 10228, and those
            // codes fall to the default.
            case 10210:
                return "\u65e0\u53ef\u7528\u4e1a\u52a1\uff08\u9519\u8bef\u7801\uff1a10210\uff09";
            case 10212:
                return "\u7aef\u53e3\u7fa4\u9650\u5236\u9519\u8bef\uff0c\u8bf7\u8054\u7cfb10000\u53f7\uff08\u9519\u8bef\u7801\uff1a10212\uff09";
            case 10213:
                return "\u5ba2\u6237\u7aef\u7ed1\u5b9a\u9650\u5236\uff0c\u8bf7\u4f7f\u7528\u6b63\u786e\u7684\u5ba2\u6237\u7aef\u6216\u8054\u7cfb10000\u53f7\u5ba2\u670d\uff08\u9519\u8bef\u7801\uff1a10213\uff09";
            case 10214:
                return "\u8ba4\u8bc1\u88ab\u62d2\u7edd\uff08\u9519\u8bef\u7801\uff1a10214\uff09";
            case 10218:
                return "\u8fdc\u7aef\u670d\u52a1\u5668\u8ba4\u8bc1\u62d2\u7edd\uff08\u9519\u8bef\u7801\uff1a10218\uff09";
            case 10219:
                return "\u6388\u6743\u9519\u8bef\uff08\u9519\u8bef\u7801\uff1a10219\uff09";
            // Cases 10214 and 10220 return the same body, as do 10221, 10229 and 10230, apart from
            // the trailing digits.
            case 10220:
                return "\u8ba4\u8bc1\u88ab\u62d2\u7edd\uff08\u9519\u8bef\u7801\uff1a10220\uff09";
            case 10221:
                return "\u8ba4\u8bc1\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff08\u9519\u8bef\u7801\uff1a10221\uff09";
            case 10229:
                return "\u8ba4\u8bc1\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff08\u9519\u8bef\u7801\uff1a10229\uff09";
            case 10230:
                return "\u8ba4\u8bc1\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff08\u9519\u8bef\u7801\uff1a10230\uff09";
            case 10231:
                return "\u672a\u77e5\u8ba4\u8bc1\u9519\u8bef\uff0c\u8bf7\u8054\u7cfb10000\u53f7\uff08\u9519\u8bef\u7801\uff1a10231\uff09";
            // Reached for any code without a case, including 333 (UnknownError) and the
            // eight-digit values named by the fields above.
            default:
                return err;
        }
    }
}
