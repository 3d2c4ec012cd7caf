/*
 * Converts Radio Browser station JSON objects to and from RadioBrowserStationDto using Moshi's
 * streaming reader and writer. fromJson matches each key against a fixed name table, decodes its
 * value with a shared nullable String or Int adapter, and clears one mask bit per field seen. If
 * every field appeared it calls the primary constructor; otherwise it looks up the defaults-taking
 * constructor once, caches it and passes the mask. toJson writes the same twelve keys in the same
 * order.
 */
package com.example.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RadioBrowserStationDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<RadioBrowserStationDto>() {
  /**
   * selectName returns a position in this list, and the when branches in fromJson depend on it:
   * "bitrate" is 10 and "votes" is 11. Reordering this list without changing the branches would
   * swap fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("stationuuid", "name",
      "url_resolved", "url", "favicon", "tags", "country", "countrycode", "language", "codec",
      "bitrate", "votes")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "stationUuid")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "bitrate")

  /**
   * This is set by the first decode that misses a key. Two threads may both look it up, and either
   * stored value is an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<RadioBrowserStationDto>? = null

  /**
   * The capacity of 44 is the exact length: 21 characters of prefix, 22 of the type name and one
   * closing parenthesis.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("RadioBrowserStationDto").append(')') }

  override fun fromJson(reader: JsonReader): RadioBrowserStationDto {
    var stationUuid: String? = null
    var name: String? = null
    var urlResolved: String? = null
    var url: String? = null
    var favicon: String? = null
    var tags: String? = null
    var country: String? = null
    var countryCode: String? = null
    var language: String? = null
    var codec: String? = null
    var bitrate: Int? = null
    var votes: Int? = null
    // The mask starts with all bits set, and branch k clears bit k. A key present with an explicit
    // null therefore passes null as read, while a missing key keeps its bit set. A repeated key
    // overwrites the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          stationUuid = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          urlResolved = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          favicon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          tags = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          country = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          countryCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          language = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          codec = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          bitrate = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x400.inv()
        }
        11 -> {
          votes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x800.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Keys outside the options table are dropped, so extra API fields do not stop decoding.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The twelve fields use bits 0 to 11. Clearing all of them from -1 leaves -4096 (-1 and not
    // 0xFFF), which means every key appeared and no defaults are needed.
    if (mask0 == -4096) {
      return RadioBrowserStationDto(
        stationUuid = stationUuid,
        name = name,
        urlResolved = urlResolved,
        url = url,
        favicon = favicon,
        tags = tags,
        country = country,
        countryCode = countryCode,
        language = language,
        codec = codec,
        bitrate = bitrate,
        votes = votes
      )
    }
    // Kotlin's defaults constructor takes the twelve values, then the Int mask whose set bits
    // select declared defaults, then a marker passed as null. For example, JSON with only "name"
    // clears just bit 1, so the other eleven parameters take their defaults.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<RadioBrowserStationDto> =
        this.constructorRef ?: RadioBrowserStationDto::class.java.getDeclaredConstructor(
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, Int::class.javaObjectType,
        Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
      stationUuid,
      name,
      urlResolved,
      url,
      favicon,
      tags,
      country,
      countryCode,
      language,
      codec,
      bitrate,
      votes,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: RadioBrowserStationDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name is written, in options order, and each value, null included, goes to the nullable
    // adapter for its type.
    writer.beginObject()
    writer.name("stationuuid")
    nullableStringAdapter.toJson(writer, value_.stationUuid)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("url_resolved")
    nullableStringAdapter.toJson(writer, value_.urlResolved)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("favicon")
    nullableStringAdapter.toJson(writer, value_.favicon)
    writer.name("tags")
    nullableStringAdapter.toJson(writer, value_.tags)
    writer.name("country")
    nullableStringAdapter.toJson(writer, value_.country)
    writer.name("countrycode")
    nullableStringAdapter.toJson(writer, value_.countryCode)
    writer.name("language")
    nullableStringAdapter.toJson(writer, value_.language)
    writer.name("codec")
    nullableStringAdapter.toJson(writer, value_.codec)
    writer.name("bitrate")
    nullableIntAdapter.toJson(writer, value_.bitrate)
    writer.name("votes")
    nullableIntAdapter.toJson(writer, value_.votes)
    writer.endObject()
  }
}
