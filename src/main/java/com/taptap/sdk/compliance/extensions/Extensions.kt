/*
 * Runs a block later on the main thread through GlobalScope, so no lifecycle cancels it; the
 * returned Job can.
 */
package com.taptap.sdk.compliance.extensions

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@OptIn(DelicateCoroutinesApi::class)
fun runOnMain(block: () -> Unit): Job = GlobalScope.launch(Dispatchers.Main) { block() }
