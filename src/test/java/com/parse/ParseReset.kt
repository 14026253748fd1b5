/*
 * Called between tests so that the next Parse.initialize builds its plugins afresh instead of
 * reusing the previous test's.
 */
package com.parse

/**
 * Undoes Parse.initialize between tests as Parse.destroy does, leaving out the offline queue, whose
 * connectivity watcher never starts here.
 */
object ParseReset {
    fun reset() {
        Parse.eventuallyQueue = null
        ParseCorePlugins.getInstance().reset()
        ParsePlugins.reset()
    }
}
