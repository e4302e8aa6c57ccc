/*
 * Reads the uid property of a HomeStoryAuthor through a property reference object.
 */
package com.drarara.app.ui.home

import kotlin.jvm.internal.PropertyReference1Impl

private object HomeStoryAuthorUidReference : PropertyReference1Impl(
    HomeStoryAuthor::class.java,
    "uid",
    "getUid()Ljava/lang/String;",
    0
) {
    /**
     * A receiver that is not a HomeStoryAuthor throws ClassCastException.
     */
    override fun get(receiver: Any?): Any = (receiver as HomeStoryAuthor).uid
}
