/*
 * Downloads a URL into a file on RxJava's IO scheduler and gives callers a ReplaySubject that
 * emits the (url, file) pair once the body is written, then completes, or emits the error. A map
 * keyed only by URL holds the subject of each running download, so overlapping calls for one URL
 * share one request. A repeat call with a different file still gets the first call's subject,
 * whose pair names the first file. Each entry is added and removed under the object's lock.
 */
package com.solrafen.snappii.network

import android.util.Log
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import java.io.File
import java.io.FileOutputStream
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.Pair
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.io.IOUtils

object AsyncFileDownloader {
    private val downloadSubjects = HashMap<String, ReplaySubject<Pair<String, File>>>()

    @Synchronized
    fun download(url: String, file: File, client: OkHttpClient): ReplaySubject<Pair<String, File>> {
        val job = url to file
        // A download already in progress for this URL is shared instead of started again
        if (downloadSubjects.contains(url)) {
            return downloadSubjects[url]!!
        }

        // A ReplaySubject lets subscribers that arrive after the download has finished still
        // receive the pair and completion, or the error.
        val subject = ReplaySubject.create<Pair<String, File>>()
        downloadSubjects[url] = subject

        // Subscribing the subject starts the download at once, even before any caller subscribes.
        Observable.just(job)
            .subscribeOn(Schedulers.io())
            .map {
                downloadSync(it.first, it.second, client)
                it
            }
            .doOnNext {
                Log.d("Download:", "File loaded " + it.second + " from " + it.first)
                // Removing the entry once the file is written or the download failed lets a later
                // call for the same URL download again.
                synchronized(this) { downloadSubjects.remove(it.first) }
            }
            .doOnError { synchronized(this) { downloadSubjects.remove(url) } }
            .subscribe(subject)

        return subject
    }

    private fun downloadSync(url: String, file: File, client: OkHttpClient) {
        Log.d("Download:", "Start " + file + " from " + url)

        val request = Request.Builder()
            .get()
            .url(url)
            .build()
        // Derives a client from the given one with a 90-second connect timeout and a 15-minute
        // read timeout, leaving the caller's client unchanged.
        val response = client.newBuilder().connectTimeout(90, TimeUnit.SECONDS).readTimeout(15, TimeUnit.MINUTES)
            .build().newCall(request).execute()
        response.use {
            // A non-success status throws inside map, so the subject gets onError and doOnError
            // drops the map entry.
            if (!response.isSuccessful) {
                throw Exception("Request unsuccessful. Error loading file $url")
            }
            // Opening the stream creates or truncates the target file before the body is copied
            // into it.
            FileOutputStream(file)
                .use { output -> IOUtils.copy(response.body!!.byteStream(), output) }
        }
    }

}
