/*
 * Parameter names for the cloud function maps in YoloApiImpl; they must match the server's names.
 */
package com.lorridex.yolo.services.api

const val PARAM_SNAPCHAT_ID = "snapchatId"
const val PARAM_SKIP = "skip"
const val PARAM_BEFORE = "before"
const val PARAM_MESSAGE_ID = "messageId"
const val PARAM_COOKIE = "cookie"
const val PARAM_BITMOJI_AVATAR_URL = "bitmojiAvatarUrl"
const val PARAM_DISPLAY_NAME = "displayName"
