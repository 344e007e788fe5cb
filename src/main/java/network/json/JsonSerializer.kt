/*
 * Converts between JSON text and values described by a KType, resolving each call's serializer
 * from the lenient Json instance's module.
 */
package network.json

import com.yandex.pay.inapps.core.network.serializer.Serializer
import kotlin.reflect.KType
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

internal class JsonSerializer : Serializer {
	// Skip unknown fields in json when deserializing
	private val json = Json {
		ignoreUnknownKeys = true
	}

	override fun deserialize(string: String, kType: KType): Any? =
		json.decodeFromString(
			deserializer = json.serializersModule.serializer(kType),
			string = string,
		)

	override fun serialize(value: Any?, kType: KType): String =
		json.encodeToString(
			serializer = json.serializersModule.serializer(kType),
			value = value,
		)
}
