package cn.raltenex.anchovy.config;

/**
 * Install settings of the whale component.
 */
public class AppInstallConfig {

    // Version of the Turtle database this build installs; TurtleDatabaseManager updates an older one.
    public static final String K = "1.0.0";
}
