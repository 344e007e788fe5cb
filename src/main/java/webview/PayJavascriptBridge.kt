package webview

import android.webkit.JavascriptInterface
import com.yandex.pay.inapps.feature.webview.api.postmessages.PayJavascriptInterface

public abstract class PayJavascriptBridge : PayJavascriptInterface {

	/**
	 * Метод необходим для определения внутреннего имени интерфейса
	 */
	override val interfaceName: String = "YandexPayAndroid"

	/**
	 * Вызывается из JavaScript и передаёт полученные данные в [messageReceived]
	 */
	@JavascriptInterface
	fun receiveMessage(data: String) {
		// WebView calls this on its own background thread, not the main thread, so implementations
		// must not touch UI directly.
		messageReceived(data)
	}

	/**
	 * Диспатч входящих сообщений с веб-страницы предоставляется в реализуемом функционале
	 */
	abstract fun messageReceived(data: String)
}
