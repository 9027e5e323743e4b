/*
 * Returns a fresh list holding a single startup task for review initialization.
 */
package com.taptap.sdk.initialize

import com.taptap.sdk.review.internal.ReviewInitializeTask
import com.taptap.sdk.startup.task.Task

class Sdk_tap_review_TaskFactory {
  fun create() :List<Task> {
    val list = ArrayList<Task>( )
      // The set names three other tasks by class-name strings, which the compiler does not check.
      list.add(Task( "ReviewInitializeTask" ,ReviewInitializeTask::class.java,false,0 ,setOf<String>("com.taptap.sdk.gid.GidInitializeTask","com.taptap.sdk.db.DBInitializeTask","com.taptap.sdk.login.LoginInitializeTask")))
    return list
  }
}
