package com.example.data.repository

import com.example.data.local.SecurePreferences
import com.example.data.model.DashboardResponse
import com.example.data.model.PurchaseItem
import com.example.data.model.Student
import com.example.data.remote.SoloTutesApiService

/**
 * The student's dashboard: profile, summary figures and recent results, and purchases.
 */
class DashboardRepository(
    private val apiService: SoloTutesApiService,
    private val securePreferences: SecurePreferences
) {
    /**
     * The server's profile, stored for later starts; the stored one when the server can't be
     * reached or has none.
     */
    suspend fun getStudentProfile(): Student? {
        val remote = try {
            apiService.getStudentProfile().takeIf { it.isSuccessful }?.body()?.student
        } catch (e: Exception) {
            null
        }
        remote?.let { securePreferences.saveStudent(it) }
        return remote ?: securePreferences.getStudent()
    }

    suspend fun getDashboard(): Resource<DashboardResponse> {
        return try {
            val response = apiService.getDashboard()
            if (response.isSuccessful && response.body()?.success == true) {
                Resource.Success(response.body()!!)
            } else {
                Resource.Error(if (response.code() == 401) "Please sign in to see your dashboard." else "Could not load dashboard (${response.code()}).")
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Unable to load dashboard."}")
        }
    }

    suspend fun getPurchases(): Resource<List<PurchaseItem>> {
        return try {
            val response = apiService.getPurchases()
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!.purchases)
            } else {
                Resource.Error("Could not load purchases (${response.code()}).")
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Unable to load purchases."}")
        }
    }
}
