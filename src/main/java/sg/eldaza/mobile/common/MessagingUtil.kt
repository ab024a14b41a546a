/*
 * Hands a phone number and message to other apps through intents: an SMS composer via an smsto
 * URI, or a WhatsApp send link opened as a view intent. Both WhatsApp helpers put +65 before the
 * contact; one prints and swallows launch failures, the other pins the target package and lets
 * failures propagate.
 */
package sg.eldaza.mobile.common

import android.content.Context
import android.content.Intent
import android.net.Uri

object MessagingUtil {

    @JvmStatic
    fun sendSms(context: Context, phoneNumber: String?, message: String?) {
        val smsIntent = Intent(Intent.ACTION_SENDTO)
        smsIntent.data = Uri.parse("smsto:" + Uri.encode(phoneNumber))
        smsIntent.putExtra("sms_body", message)
        context.startActivity(smsIntent)
    }

    @JvmStatic
    fun sendMessageViaWhatsApp(context: Context, contact: String, message: String) {
        try {
            val url = "https://api.whatsapp.com/send?phone=+65$contact&text=${Uri.encode(message)}"

            val i = Intent()
            i.action = Intent.ACTION_VIEW
            i.data = Uri.parse(url)
            context.startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun sendViaWhatsApp(context: Context, contact: String, message: String, whatsAppPackage: String?) {
        val url = "https://api.whatsapp.com/send?phone=+65$contact&text=${Uri.encode(message)}"
        val i = Intent()
        i.action = Intent.ACTION_VIEW
        // A null package leaves normal intent resolution, so any app that handles the link may
        // open it.
        i.setPackage(whatsAppPackage)
        i.data = Uri.parse(url)
        context.startActivity(i)
    }
}
