/*
 * A non-cancelable dialog listens continuously with the platform SpeechRecognizer, joins every
 * final result into one string, and hands that string or an error message to a SpeechListener
 * before closing itself. newInstance stores the title and stop label as arguments and attaches the
 * listener, and onViewCreated shows them. onResume creates a recognizer only when RECORD_AUDIO is
 * already granted, then starts listening and the progress animation; onPause stops and destroys
 * both. Recognizer callbacks drive the progress view, while onResults and onError either restart
 * listening or report and dismiss, depending on isStopped and the error code.
 */
package com.solrafen.snappii.speechtotext

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.oreilly_build.oreilly_build.R
import java.util.Locale

class SpeechToTextDialogFragment : DialogFragment(), View.OnClickListener, RecognitionListener {
    private var speechProgressView: SpeechProgressView? = null
    private var speechRecognizer: SpeechRecognizer? = null
    /**
     * Set only by the stop button; once true, the next result or error ends the dialog instead of
     * restarting listening.
     */
    private var isStopped = false
    /**
     * Stays null until the first non-empty result; later results are appended with a space, so
     * "hello" then "world" gives "hello world".
     */
    private var recognizedText: String? = null
    interface SpeechListener {
        fun onError(text: String)
        fun onSuccess(text: String)
    }

    private var listener: SpeechListener? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = super.onCreateDialog(savedInstanceState)
        // Must run before the dialog gets its content view, so it sits here rather than in
        // onViewCreated.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return d
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.speech_to_text_picker, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        var title = args?.getString(SPEECH_TITLE)
        val stopText = args?.getString(SPEECH_TEXT_STOP)
        // The title view is made visible only when a title argument was supplied.
        if(title != null) {
            val text = view.findViewById<View>(R.id.speech_title) as TextView
            text.text = title
            text.visibility = View.VISIBLE
        }
        speechProgressView = view.findViewById<View>(R.id.recognition_view) as SpeechProgressView
        val stopButton = view.findViewById<View>(R.id.speech_stop) as Button
        stopButton.setOnClickListener(this)
        stopText?.let { ts ->
            stopButton.text = ts
        }
    }

    override fun onResume() {
        // The permission is only checked, not requested; if it is missing, nothing listens and the
        // stop button just dismisses.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // A new recognizer is built on every resume because onPause destroys the previous one.
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity)
            speechRecognizer!!.setRecognitionListener(this)
            startRecognition()
        }
        super.onResume()
    }

    override fun onPause() {
        speechProgressView!!.stop()
        if (speechRecognizer != null) {
            speechRecognizer!!.stopListening()
            speechRecognizer!!.cancel()
            speechRecognizer!!.destroy()
        }
        // Clearing the reference lets onClick tell that no recognizer is running.
        speechRecognizer = null
        super.onPause()
    }

    override fun onClick(v: View) {
        if (R.id.speech_stop == v.id) {
            // Without a recognizer (no RECORD_AUDIO on resume) no result or error will come to
            // close the dialog, so stop closes it here.
            if (speechRecognizer == null) {
                dismiss()
                return
            }
            isStopped = true
            // stopListening asks for a final result, and the following onResults or onError sees
            // isStopped and closes the dialog.
            speechRecognizer!!.stopListening()
            speechProgressView!!.onEndOfSpeech()
        }
    }

    private fun startRecognition() {
        startVoiceRecognition()
        speechProgressView!!.play()
    }

    private fun startVoiceRecognition() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity?.packageName)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        // 5 * 1000 gives 5000 ms of silence after speech before input may be treated as complete.
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 5 * 1000)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
        speechRecognizer!!.startListening(intent)
    }

    override fun onReadyForSpeech(params: Bundle) {}
    override fun onBeginningOfSpeech() {
        speechProgressView!!.onBeginningOfSpeech()
    }

    override fun onRmsChanged(rmsdB: Float) {
        speechProgressView!!.onRmsChanged(rmsdB)
    }

    override fun onBufferReceived(buffer: ByteArray) {}
    override fun onEndOfSpeech() {
        speechProgressView!!.onEndOfSpeech()
    }

    override fun onError(errorCode: Int) {
        val errorMessage = getErrorText(errorCode)
        // Recoverable errors restart listening unless the user pressed stop
        var repeat = true
        when (errorCode) {
            // These three codes end the dialog at once; any other code, such as ERROR_NO_MATCH,
            // restarts listening while stop has not been pressed.
            SpeechRecognizer.ERROR_CLIENT, SpeechRecognizer.ERROR_SPEECH_TIMEOUT, SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> repeat = false
            else -> repeat = true
        }
        Log.d(TAG, "code = $errorCode, message = $errorMessage")
        if (repeat && !isStopped) {
            // The recognizer is cancelled before listening restarts, so startListening is not
            // called while a session is still active.
            speechRecognizer!!.cancel()
            startVoiceRecognition()
        } else {
            // If text was already collected, sendResult reports it as success despite this error.
            sendResult(errorMessage)
            dismiss()
        }
    }

    override fun onResults(results: Bundle) {
        // Only the top candidate is used; a missing or empty list adds nothing but still leads to
        // a restart or to closing.
        val result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
        if(result != null && !(result.isEmpty())) {
            recognizedText = if (recognizedText != null) {
                "$recognizedText $result"
            } else {
                result
            }
        }
        if(isStopped) {
            sendResult(null)
            dismiss()
        } else {
            // Each final result starts a new listening session, so speech keeps accumulating until
            // stop is pressed.
            startVoiceRecognition()
        }
    }

    private fun sendResult(error: String?) {
        // Text already collected wins over an error, so an error after some speech still reports
        // success. With neither text nor error, the listener is not called; nor is it when the
        // dialog was recreated (after rotation or a restore), as the listener is not restored.
        if(recognizedText != null)
            listener?.onSuccess(recognizedText!!)
        else if(error != null)
            listener?.onError(error)
    }

    override fun onPartialResults(partialResults: Bundle) {}
    override fun onEvent(eventType: Int, params: Bundle) {}
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Private, so the listener can be set only through newInstance.
     */
    private fun setListener(l:SpeechListener?) {
        listener = l
    }
    private fun getErrorText(errorCode: Int): String {
        // The returned text goes to the log and, if no speech was collected, to
        // SpeechListener.onError; unlisted codes map to "Not recognised".
        return when (errorCode) {
            SpeechRecognizer.ERROR_AUDIO -> "Audio recording error"
            SpeechRecognizer.ERROR_CLIENT -> "Client side error"
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Insufficient permissions"
            SpeechRecognizer.ERROR_NETWORK -> "Network error"
            SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network timeout"
            SpeechRecognizer.ERROR_NO_MATCH -> "No match"
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "RecognitionService busy"
            SpeechRecognizer.ERROR_SERVER -> "error from server"
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "No speech input"
            else -> "Not recognised"
        }
    }

    companion object {
        private val TAG = SpeechToTextDialogFragment::class.java.simpleName
        private const val SPEECH_TITLE = "speech_title"
        private const val SPEECH_TEXT_STOP = "text_stop"

        fun newInstance(title: String, stop: String, listener: SpeechListener): SpeechToTextDialogFragment {
            val args = Bundle()
            args.putString(SPEECH_TITLE, title)
            args.putString(SPEECH_TEXT_STOP, stop)
            val fragment = SpeechToTextDialogFragment()
            // Back presses and outside touches cannot close the dialog, so it ends only through
            // the stop button, a result after stop, or a terminating error.
            fragment.setCancelable(false)
            fragment.setListener(listener)
            fragment.arguments = args
            return fragment
        }
    }
}
