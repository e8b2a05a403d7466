/*
 * Shows a short toast centered on screen, built from a custom layout with a title and a message,
 * and moves the work to the main thread when called from another thread.
 */
package com.milelix.recovery.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.milelix.recovery.R

object DialogUtils {
    /**
     * Created once and tied to the main looper, so every posted block runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun showMsgToast(context: Context, title: String, content: String) {
        // Toasts must be shown on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastInternal(context, title, content)
        } else {
            // From a background thread the call returns before the toast appears, and the context
            // stays referenced until the posted block runs.
            mainHandler.post {
                showToastInternal(context, title, content)
            }
        }
    }

    private fun showToastInternal(context: Context, title: String, content: String) {
        val inflater = LayoutInflater.from(context)
        val toastView: View = inflater.inflate(R.layout.toast_message, null)
        val tvTitle: TextView = toastView.findViewById(R.id.tv_title)
        val tvMessage: TextView = toastView.findViewById(R.id.tv_content)

        tvTitle.text = title
        tvMessage.text = content

        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = toastView
        toast.show()
    }
}
