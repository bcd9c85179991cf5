/*
 * Only one dialog exists at a time, held in mDialog. showLoading replaces any earlier one and
 * routes a user cancel to the caller's listener, while stopLoading just closes it.
 */
package com.auth.app16.cores.loadings

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.widget.TextView
import com.auth.app16.cores.jin_equips.TinsEquips
import com.oblarix.sdk.R

/**
 * The waiting dialog shown while a request runs, with TinsEquips' loading layout and waiting text.
 */
object TinsLoading {

    private var mDialog: Dialog? = null

    fun showLoading(activity: Activity, mOnCancelListener: OnCancelListener) {
        stopLoading()
        val view = LayoutInflater.from(activity).inflate(TinsEquips.getInstance().getLoadingLayoutId(), null)
        // A layout without a tins_loading_msg view still shows, just without the waiting text, as
        // HttpHelperTest checks with simple_list_item_1.
        view.findViewById<TextView?>(R.id.tins_loading_msg)?.setText(TinsEquips.getInstance().getRequestWaitingMsgId())
        mDialog = Dialog(activity).apply {
            setContentView(view)
            setCancelable(true)
            setOnCancelListener { mOnCancelListener.onCanceled() }
            show()
        }
    }

    fun stopLoading() {
        mDialog?.dismiss()
        mDialog = null
    }

    interface OnCancelListener {
        fun onCanceled()
    }
}
