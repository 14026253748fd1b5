// Stand-in for the sign-in SDK's user data models.
package com.dorberel.kit.sdk.login.models

class MeData(val externalId: String, val displayName: String, val bitmojiData: BitmojiData?)

class BitmojiData(val avatar: String?)

class UserData(val me: MeData?)

class UserDataResponse(val data: UserData?)
