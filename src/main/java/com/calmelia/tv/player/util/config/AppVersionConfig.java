/*
 * Holds build-time settings for one distribution channel: a fixed channel number picks one row
 * from a table of identifier strings inside the private constructor, and the single instance
 * exposes that row through read-only getters. That instance is built once, when the class is
 * initialised, so switching channel means editing CURRENT_FORM_NO and rebuilding. Alongside the
 * instance data, public static non-final fields hold feature switches, host base addresses and
 * debug/test flags that any code can read or reassign at runtime without going through the
 * instance.
 */
package com.calmelia.tv.player.util.config;

public class AppVersionConfig {

    // 频道编号，修改成自己对应的编号
    private static final int CURRENT_FORM_NO = 29;

    /**
     * Boxed Boolean switches, all true by default; being public and non-final they are shared
     * mutable state, and unboxing one that has been set to null throws a NullPointerException.
     */
    public static Boolean enableFeatureOne = true;
    public static Boolean enableFeatureTwo = true;
    public static Boolean enableFeatureThree = true;

    /**
     * Base addresses for the ott host group, two mirrors plus a main host, and a separate launch
     * host that carries an explicit port; none of them ends with a slash.
     */
    public static String ottUrlMirrorOne = "http://ott.hd.mirror-one.example";
    public static String ottUrlMirrorTwo = "http://ott.hd.mirror-two.example";
    public static String ottUrlMain = "http://ott.hd.video.example";
    public static String launchUrl = "http://dev.api.launch.hd.video.example:8088";

    /**
     * Same mirror-one, mirror-two, main layout as the ott group above, for the hot host group.
     */
    public static String hotUrlMirrorOne = "http://hot.vrs.mirror-one.example";
    public static String hotUrlMirrorTwo = "http://hot.vrs.mirror-two.example";
    public static String hotUrlMain = "http://hot.vrs.video.example";


    /**
     * Built eagerly during class initialisation from the compile-time constant CURRENT_FORM_NO, so
     * getInstance never returns null and the five channel fields are fixed before any caller sees
     * them; with the current value 29 the constructor takes case 29.
     */
    private final static AppVersionConfig instance = new AppVersionConfig(CURRENT_FORM_NO);

    public static AppVersionConfig getInstance() {
        return instance;
    }

    /**
     * Five identifier strings set only by the constructor's switch; there are no setters, so they
     * never change afterwards. For a channel number outside 0 to 30 the default branch assigns
     * nothing, every field stays null and every getter returns null.
     */
    private String sver;
    private String platform;
    private String poid;
    private String channelType;
    private String partnerNo;

    /**
     * Each getter returns the value stored for the compiled-in channel, with no lookup or copying.
     */
    public String getSver() {
        return sver;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPoid() {
        return poid;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getPartnerNo() {
        return partnerNo;
    }

    /**
     * Maps channelForm to one fixed row of identifiers. Every case from 0 to 30 sets sver to
     * "2.20.6" and channelType to "10", and poid to "18" except case 10 ("16") and case 14 ("12"),
     * so rows differ mostly in partnerNo and platform. Worked example: the current value 29 yields
     * poid "18", partnerNo "18390377" and platform "39". A partnerNo can repeat with a different
     * platform, e.g. "850" in case 3 (platform "21") and in case 9 (platform "15").
     */
    private AppVersionConfig(int channelForm) {
        switch (channelForm) {
            case 0:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "9999";
                this.platform = "21";
                this.channelType = "10";
                break;
            case 1:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "816";
                this.platform = "21";
                this.channelType = "10";
                break;
            case 2:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "852";
                this.platform = "21";
                this.channelType = "10";
                break;
            case 3:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "850";
                this.platform = "21";
                this.channelType = "10";
                break;
            case 4:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "853";
                this.platform = "21";
                this.channelType = "10";
                break;
            case 5:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "451";
                this.platform = "10";
                this.channelType = "10";
                break;
            case 6:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "812";
                this.platform = "21";
                this.channelType = "10";
                break;
            case 7:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "456";
                this.platform = "15";
                this.channelType = "10";
                break;
            case 8:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "855";
                this.platform = "15";
                this.channelType = "10";
                break;
            case 9:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "850";
                this.platform = "15";
                this.channelType = "10";
                break;
            case 10:
                this.sver = "2.20.6";
                this.poid = "16";
                this.partnerNo = "800";
                this.platform = "15";
                this.channelType = "10";
                break;
            case 11:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "863";
                this.platform = "34";
                this.channelType = "10";
                break;
            case 12:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "866";
                this.platform = "34";
                this.channelType = "10";
                break;
            case 13:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "870";
                this.platform = "15";
                this.channelType = "10";
                break;
            case 14:
                this.sver = "2.20.6";
                this.poid = "12";
                this.partnerNo = "843";
                this.platform = "15";
                this.channelType = "10";
                break;
            case 15:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "864";
                this.platform = "10";
                this.channelType = "10";
                break;
            case 16:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "453";
                this.platform = "10";
                this.channelType = "10";
                break;
            case 17:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "476";
                this.platform = "10";
                this.channelType = "10";
                break;
            case 18:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "876";
                this.platform = "24";
                this.channelType = "10";
                break;
            case 19:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "878";
                this.platform = "22";
                this.channelType = "10";
                break;
            case 20:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "18340450";
                this.platform = "34";
                this.channelType = "10";
                break;
            case 21:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "879";
                this.platform = "21";
                this.channelType = "10";
                break;
            case 22:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "884";
                this.platform = "21";
                this.channelType = "10";
                break;
            case 23:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "450";
                this.platform = "10";
                this.channelType = "10";
                break;
            case 24:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "18400898";
                this.platform = "40";
                this.channelType = "10";
                break;
            case 25:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "18370893";
                this.platform = "37";
                this.channelType = "10";
                break;
            case 26:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "18370694";
                this.platform = "37";
                this.channelType = "10";
                break;
            case 27:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "18370453";
                this.platform = "37";
                this.channelType = "10";
                break;
            case 28:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "18340732";
                this.platform = "34";
                this.channelType = "10";
                break;
            case 29:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "18390377";
                this.platform = "39";
                this.channelType = "10";
                break;
            case 30:
                this.sver = "2.20.6";
                this.poid = "18";
                this.partnerNo = "18380900";
                this.platform = "38";
                this.channelType = "10";
                break;
            // An unknown number falls through silently, with no exception, leaving all five fields
            // null.
            default:
                break;
        }

        // channel summary; the text is built but not logged
        new StringBuilder("parterno=").append(partnerNo).append(" poid=").append(poid).append(" platform=").append(platform)
                .append(" sver=").append(sver);
    }

    /**
     * Global flags, false by default; being public and non-final, any code can switch them at
     * runtime.
     */
    public static boolean debugMode = false;

    public static boolean testMode = false;
}
