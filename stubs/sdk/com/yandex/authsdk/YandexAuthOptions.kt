// Stand-in for the login SDK's options (com.yandex.authsdk): the application context only.
package com.yandex.authsdk

import android.content.Context

class YandexAuthOptions(val context: Context)
