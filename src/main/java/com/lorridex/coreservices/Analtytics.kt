/*
 * Enumerates the analytics events, each pairing a constant with the human-readable title carried
 * alongside it.
 */
package com.lorridex.coreservices

/**
 * title is free text with spaces, separate from the constant's own name.
 */
enum class Analtytics(val title: String) {
    ReplyPressed("Reply Pressed"),
    ReplyFailed("Reply Failed"),
    ReplySucceeded("Reply Succeeded"),
    ReplyComposerPresented("Reply Composer Presented"),

    MessageDeleted("Message Deleted"),
    WelcomePresented("Welcome Presented"),
    SnapchatLoginPressed("Snapchat Login Pressed"),
    LoginSucceeded("Login Succeeded"),
    LoginFailed("Login Failed"),
    LoggedOut("Logged Out"),
    InboxPresented("Inbox Presented"),
    ShareButtonPressed("Share Button Pressed"),
    StickerShared("Sticker Shared"),
    StickerCreatorPresented("Sticker Creator Presented");
}
