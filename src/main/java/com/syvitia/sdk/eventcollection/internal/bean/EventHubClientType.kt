/*
 * EventStreamRegistry keys streams by this type, and EventProcessor writes its lowercase name.
 */
package com.syvitia.sdk.eventcollection.internal.bean

/**
 * Whose events a stream carries: the game's own, or the SDK's internal ones.
 */
enum class EventHubClientType {
    GAME,
    SDK
}
