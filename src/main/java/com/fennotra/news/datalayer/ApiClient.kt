/*
 * Declares the backend's HTTP endpoints for Retrofit, which Interactors.client turns into a
 * working instance at the configured base URL. Suspend methods that return a model hand back the
 * decoded body and throw on network or HTTP errors. Methods that return Response let the caller
 * read a failed status and its error body, as Holder does. Call methods do nothing until the
 * caller executes or enqueues the call. List answers arrive wrapped in Page and are read from its
 * results.
 */
package com.fennotra.news.datalayer

import com.fennotra.news.model.Curriculum
import com.fennotra.news.model.CurriculumId
import com.fennotra.news.model.Features
import com.fennotra.news.model.Goal
import com.fennotra.news.model.GroupClass
import com.fennotra.news.model.JoinAnswer
import com.fennotra.news.model.Lesson
import com.fennotra.news.model.Page
import com.fennotra.news.model.PrivateClass
import com.fennotra.news.model.QuestionPerformance
import com.fennotra.news.model.RealMedia
import com.fennotra.news.model.UnitProgress
import com.fennotra.news.model.User
import com.fennotra.news.model.WeeklyProgress
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's API. */
interface ApiClient {
    @GET("user")
    suspend fun user(): User

    @GET("features")
    suspend fun features(): Features

    /** The public courses, or those assigned to the user. */
    @GET("curricula")
    fun getCurriculum(@Query("public") public: Boolean): Call<Page<Curriculum>>

    /**
     * Overloads the list endpoint by parameter type: an Int id fetches a single course.
     */
    @GET("curricula/{id}")
    fun getCurriculum(@Path("id") id: Int): Call<Curriculum>

    @POST("curricula/{id}/enroll")
    fun enrollUserInCurricula(@Path("id") id: Int): Call<Unit>

    @GET("curricula/{id}/units")
    fun getCurriculumUnit(@Path("id") id: Int): Call<Page<Goal>>

    @GET("units")
    fun getUnits(@Query("catalog") catalog: String): Call<Page<Goal>>

    /**
     * The body is encoded as a JSON object whose curriculum_id may be null.
     */
    @POST("units/{id}/activate")
    fun setActiveTrack(@Path("id") unitId: Int, @Body curriculumId: CurriculumId): Call<Unit>

    @DELETE("units/{id}/tracks/{track}")
    fun deleteActiveTrack(@Path("id") unitId: Int, @Path("track") trackId: String): Call<Unit>

    @GET("units/active")
    suspend fun activeUnits(): Page<UnitProgress>

    @GET("units/{id}/next_lesson")
    suspend fun nextLesson(@Path("id") unitId: Int): Lesson

    @GET("progress/weekly")
    suspend fun weeklyProgress(): WeeklyProgress

    /** The next private class, if any, as a list of at most one. */
    @GET("private_classes/next")
    suspend fun nextPrivateClass(): Page<PrivateClass>

    /**
     * Both paging values go as query parameters; GroupClassActivity asks for page 1 at offset 0.
     */
    @GET("group_classes")
    suspend fun groupClasses(@Query("page") page: Int, @Query("offset") offset: Int): Page<GroupClass>

    /**
     * The returned body is the updated class, which Holder swaps into the list and rebinds.
     */
    @POST("group_classes/{id}/reserve")
    suspend fun reserveGroupClass(@Path("id") id: Int): Response<GroupClass>

    @POST("group_classes/{id}/join")
    suspend fun joinGroupClass(@Path("id") id: Int): Response<JoinAnswer>

    @GET("real_media")
    fun realMedia(): Call<Page<RealMedia>>

    @POST("experience")
    suspend fun uploadExperience(@Body performances: List<QuestionPerformance>): Response<Unit>
}
