package serialize

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Reads and writes a base type whose JSON names its subtype: each object carries the subtype's
 * label in the field [typeFieldName], and reading picks the subtype by that label.
 */
class TiTypeAdapterFactory<T> private constructor(
    private val baseType: Class<T>,
    private val typeFieldName: String,
) : TypeAdapterFactory {

    private val labelToSubtype = LinkedHashMap<String, Class<out T>>()
    private val subtypeToLabel = LinkedHashMap<Class<*>, String>()

    fun withSubtype(type: Class<out T>, label: String): TiTypeAdapterFactory<T> {
        require(!subtypeToLabel.containsKey(type) && !labelToSubtype.containsKey(label)) {
            "types and labels must be unique"
        }
        labelToSubtype[label] = type
        subtypeToLabel[type] = label
        return this
    }

    override fun <R> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        if (type.rawType != baseType) return null
        val jsonAdapter = gson.getAdapter(JsonElement::class.java)
        val byLabel = LinkedHashMap<String, TypeAdapter<*>>()
        val bySubtype = LinkedHashMap<Class<*>, TypeAdapter<*>>()
        for ((label, subtype) in labelToSubtype) {
            val adapter = gson.getDelegateAdapter(this, TypeToken.get(subtype))
            byLabel[label] = adapter
            bySubtype[subtype] = adapter
        }
        return object : TypeAdapter<R>() {
            override fun read(reader: JsonReader): R? {
                val element = jsonAdapter.read(reader)
                if (element == null || element.isJsonNull) return null
                val label = element.asJsonObject.remove(typeFieldName)?.asString
                    ?: throw JsonParseException("no $typeFieldName in $element")
                val adapter = byLabel[label]
                    ?: throw JsonParseException("unknown $baseType subtype $label")
                @Suppress("UNCHECKED_CAST")
                return adapter.fromJsonTree(element) as R
            }

            override fun write(out: JsonWriter, value: R?) {
                if (value == null) {
                    out.nullValue()
                    return
                }
                val subtype = (value as Any).javaClass
                val label = subtypeToLabel[subtype]
                @Suppress("UNCHECKED_CAST")
                val adapter = bySubtype[subtype] as TypeAdapter<R>?
                if (label == null || adapter == null) {
                    throw JsonParseException("unregistered subtype ${subtype.name}")
                }
                val source = adapter.toJsonTree(value).asJsonObject
                val withLabel = JsonObject()
                withLabel.add(typeFieldName, JsonPrimitive(label))
                for ((key, v) in source.entrySet()) withLabel.add(key, v)
                jsonAdapter.write(out, withLabel)
            }
        }.nullSafe()
    }

    companion object {
        @JvmStatic
        fun <T> of(baseType: Class<T>, typeFieldName: String): TiTypeAdapterFactory<T> =
            TiTypeAdapterFactory(baseType, typeFieldName)
    }
}
