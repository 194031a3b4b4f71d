/*
 * Returns a ViewEventMapViewModel on the injected repository for any requested class. Because the
 * cast is unchecked, a wrong class fails only at the caller.
 */
package com.lanlenor.pabs.viewmodelfactory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanlenor.pabs.repository.AppRepository
import com.lanlenor.pabs.viewmodels.ViewEventMapViewModel

@Suppress("UNCHECKED_CAST")
class ViewEventMapViewModelFactory(private val repository: AppRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T = ViewEventMapViewModel(repository) as T
}
