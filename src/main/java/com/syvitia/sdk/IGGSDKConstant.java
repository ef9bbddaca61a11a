/*
 * Groups the enums used as settings and results across the SDK; the holder class itself has no
 * state or behaviour.
 */
package com.syvitia.sdk;

/**
 * Constants and enums shared across the SDK.
 */
public class IGGSDKConstant {

    /** How the device id is produced; LEGACY for the older games listed in IGGSDK.setGameId. */
    public enum DeviceIdStrategy {
        STANDARD, LEGACY
    }

    /** Product family of the game. */
    public enum IGGFamily {
        IGG, FP
    }

    /** Data centre. */
    public enum IGGIDC {
        SND, TW, SG, EU
    }

    /** How the current session was logged in; NONE means no login. */
    public enum IGGLoginType {
        /**
         * NONE is a member like the others, so a switch on this type must handle it explicitly.
         */
        NONE, GUEST, IGG_PASSPORT, GOOGLE_PLAY, FACEBOOK, HUAWEI, TWITTER, VK
    }

    public enum IGGTranslationType {
        NORMAL, NAME
    }

    public enum PaymentType {
        GOOGLE_PLAY, SAMSUNG, HUAWEI
    }

    /** Which CDN address the app config is fetched from. */
    public enum CDNType {
        STATIC_ADDRESS, DYNAMIC_ADDRESS
    }

    public enum IGGAppConfigContentFormat {
        DEFAULT
    }

    /** Where the served app config came from (header source codes 21, 11, 12). */
    public enum IGGAppSource {
        /**
         * Declaration order fixes each constant's ordinal(); the source codes are not stored in
         * the enum.
         */
        REMOTE, LOCAL, RESCUE
    }
}
