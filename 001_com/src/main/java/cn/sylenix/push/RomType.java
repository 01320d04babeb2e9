package cn.sylenix.push;

/**
 * Push 中的类型
 */
public enum RomType {

    MIUI, // 小米
    FLYME, // 魅族
    EMUI,   // HW
    /**
     * Any ROM without its own push channel. The factory maps it to DefaultPushChannel.
     */
    OTHER,
}
