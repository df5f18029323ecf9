/*
 * Declares the web API's endpoints as Retrofit methods and builds the client that serves them.
 * create plugs the shared Moshi instance into a converter, so each response body is decoded into a
 * list of network data classes. Each call comes back as an RxJava Single, and the request runs
 * when a caller subscribes to it.
 */
package de.zennetor.app.messticker.network

import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface MesstickerApi {

	@GET("?m=api2&t='a'")
	fun getAppointments(
		@Query("c") parishId: Int,
		@Query("k") channelId: Int
	): Single<List<AppointmentNw>>

	@GET("/?m=api2&k=all")
	fun getChannelList(@Query("c") parishId: Int): Single<List<ChannelNw>>

	@GET("/?m=api2&s=all")
	fun getParishDetails(@Query("c") parishId: Int): Single<List<ParishNw>>

	@GET("?m=api2&t='t'")
	fun getTextMessages(
		@Query("c") parishId: Int,
		@Query("k") channelId: Int
	): Single<List<TextMessageNw>>

	companion object {
		val moshi: Moshi = Moshi.Builder()
			.add(KotlinJsonAdapterFactory())
			.add(MesstickerDateJsonAdapter())
			.build()

		/** The system property messticker.api.address, when set, replaces the web API's address. */
		fun address(default: String): String = System.getProperty("messticker.api.address") ?: default

		// Each call builds a new OkHttpClient and Retrofit. Debug mode logs full request and
		// response bodies; otherwise nothing is logged.
		fun create(isDebug: Boolean): MesstickerApi {
			val logging =
				HttpLoggingInterceptor().apply {
					if (isDebug) {
						level = HttpLoggingInterceptor.Level.BODY
					} else {
						level = HttpLoggingInterceptor.Level.NONE
					}
				}

			val okHttpClient = OkHttpClient.Builder()
				.addInterceptor(logging)
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.writeTimeout(20, TimeUnit.SECONDS)
				.build()

			return Retrofit.Builder()
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(
					MoshiConverterFactory.create(moshi)
				)
				.baseUrl(address("https://api.example"))
				.client(okHttpClient)
				.build()
				.create(MesstickerApi::class.java)
		}
	}
}
