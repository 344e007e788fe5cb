// Stand-in for the login SDK's per-login options (com.yandex.authsdk): the code passes none.
package com.yandex.authsdk

class YandexAuthLoginOptions
