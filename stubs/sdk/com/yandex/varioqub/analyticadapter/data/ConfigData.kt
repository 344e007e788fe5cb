// Stand-in for the remote-config client's changed-config report (com.yandex.varioqub).
package com.yandex.varioqub.analyticadapter.data

class ConfigData(val values: Map<String, String>)
