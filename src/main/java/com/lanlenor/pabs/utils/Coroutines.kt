/*
 * Launches work on the main thread in a fresh scope tied to no lifecycle, and returns its Job.
 */
package com.lanlenor.pabs.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object Coroutines {
    fun main(work: suspend (() -> Unit)) = CoroutineScope(Dispatchers.Main).launch { work() }
}
