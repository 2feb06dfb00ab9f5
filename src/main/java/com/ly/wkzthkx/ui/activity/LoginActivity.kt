/*
 * Builds a login screen in code: phone and code fields, Send and Log in buttons, and a message
 * line stacked vertically. Send asks the view model to send a code to the typed phone, and Log in
 * submits phone and code together. Both go through callback, which shows any error's message in
 * the text view; success shows "Code sent" or finishes the activity.
 */
package com.ly.wkzthkx.ui.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ly.wkzthkx.base.BaseViewModel
import m3.ApiCallback

class LoginActivity : Activity() {
    private val viewModel by lazy { BaseViewModel() }
    val phone by lazy { EditText(this).apply { hint = "Phone" } }
    val code by lazy { EditText(this).apply { hint = "SMS code" } }
    val send by lazy { Button(this).apply { text = "Send code" } }
    val login by lazy { Button(this).apply { text = "Log in" } }
    val message by lazy { TextView(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf(phone, code, send, login, message).forEach(::addView)
        })
        // String templates turn each field's Editable into a plain String.
        send.setOnClickListener { viewModel.sendCode("${phone.text}", callback { message.text = "Code sent" }) }
        login.setOnClickListener { viewModel.login("${phone.text}", "${code.text}", callback { finish() }) }
    }

    private fun callback(onSuccess: () -> Unit) = object : ApiCallback {
        override fun onSuccess(data: Any?) = onSuccess()
        override fun onError(e: Exception) { message.text = e.message }
    }
}
