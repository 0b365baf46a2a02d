/*
 * Holds one outcome: Success with data, Error with a message, or Loading.
 */
package com.example.data.repository

sealed class Resource<out T> {
    data class Success<out T>(val data: T) : Resource<T>()
    data class Error(val message: String) : Resource<Nothing>()
    object Loading : Resource<Nothing>()
}
