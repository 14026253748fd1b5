/*
 * Declares an empty marker type that the sticker-sharing calls take as their source.
 */
package com.lorridex.coreservices

interface SnapContextBridge
