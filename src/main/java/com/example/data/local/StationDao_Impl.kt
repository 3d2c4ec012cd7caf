package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StationDao_Impl(
  __db: RoomDatabase,
) : StationDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCustomStationEntity: EntityInsertAdapter<CustomStationEntity>

  private val __insertAdapterOfFavoriteStationEntity: EntityInsertAdapter<FavoriteStationEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCustomStationEntity = object : EntityInsertAdapter<CustomStationEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `custom_stations` (`id`,`name`,`url`,`favicon`,`country`,`countryCode`,`language`,`tags`,`codec`,`bitrate`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CustomStationEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.url)
        statement.bindText(4, entity.favicon)
        statement.bindText(5, entity.country)
        statement.bindText(6, entity.countryCode)
        statement.bindText(7, entity.language)
        statement.bindText(8, entity.tags)
        statement.bindText(9, entity.codec)
        statement.bindLong(10, entity.bitrate.toLong())
        statement.bindLong(11, entity.createdAt)
      }
    }
    this.__insertAdapterOfFavoriteStationEntity = object : EntityInsertAdapter<FavoriteStationEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `favorite_stations` (`id`,`name`,`url`,`favicon`,`country`,`countryCode`,`language`,`tags`,`codec`,`bitrate`,`orderIndex`,`addedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FavoriteStationEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.url)
        statement.bindText(4, entity.favicon)
        statement.bindText(5, entity.country)
        statement.bindText(6, entity.countryCode)
        statement.bindText(7, entity.language)
        statement.bindText(8, entity.tags)
        statement.bindText(9, entity.codec)
        statement.bindLong(10, entity.bitrate.toLong())
        statement.bindLong(11, entity.orderIndex.toLong())
        statement.bindLong(12, entity.addedAt)
      }
    }
  }

  public override fun getAllCustomStations(): Flow<List<CustomStationEntity>> {
    val _sql: String = "SELECT * FROM custom_stations ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("custom_stations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfFavicon: Int = getColumnIndexOrThrow(_stmt, "favicon")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "countryCode")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfCodec: Int = getColumnIndexOrThrow(_stmt, "codec")
        val _columnIndexOfBitrate: Int = getColumnIndexOrThrow(_stmt, "bitrate")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CustomStationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomStationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpFavicon: String
          _tmpFavicon = _stmt.getText(_columnIndexOfFavicon)
          val _tmpCountry: String
          _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          val _tmpCountryCode: String
          _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
          val _tmpLanguage: String
          _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
          val _tmpTags: String
          _tmpTags = _stmt.getText(_columnIndexOfTags)
          val _tmpCodec: String
          _tmpCodec = _stmt.getText(_columnIndexOfCodec)
          val _tmpBitrate: Int
          _tmpBitrate = _stmt.getLong(_columnIndexOfBitrate).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = CustomStationEntity(_tmpId,_tmpName,_tmpUrl,_tmpFavicon,_tmpCountry,_tmpCountryCode,_tmpLanguage,_tmpTags,_tmpCodec,_tmpBitrate,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertCustomStation(station: CustomStationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomStationEntity.insert(_connection, station)
  }

  public override suspend fun deleteCustomStation(id: String) {
    val _sql: String = "DELETE FROM custom_stations WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllFavorites(): Flow<List<FavoriteStationEntity>> {
    val _sql: String = "SELECT * FROM favorite_stations ORDER BY orderIndex ASC"
    return createFlow(__db, false, arrayOf("favorite_stations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfFavicon: Int = getColumnIndexOrThrow(_stmt, "favicon")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "countryCode")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfCodec: Int = getColumnIndexOrThrow(_stmt, "codec")
        val _columnIndexOfBitrate: Int = getColumnIndexOrThrow(_stmt, "bitrate")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: MutableList<FavoriteStationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FavoriteStationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpFavicon: String
          _tmpFavicon = _stmt.getText(_columnIndexOfFavicon)
          val _tmpCountry: String
          _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          val _tmpCountryCode: String
          _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
          val _tmpLanguage: String
          _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
          val _tmpTags: String
          _tmpTags = _stmt.getText(_columnIndexOfTags)
          val _tmpCodec: String
          _tmpCodec = _stmt.getText(_columnIndexOfCodec)
          val _tmpBitrate: Int
          _tmpBitrate = _stmt.getLong(_columnIndexOfBitrate).toInt()
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          _item = FavoriteStationEntity(_tmpId,_tmpName,_tmpUrl,_tmpFavicon,_tmpCountry,_tmpCountryCode,_tmpLanguage,_tmpTags,_tmpCodec,_tmpBitrate,_tmpOrderIndex,_tmpAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllFavoritesList(): List<FavoriteStationEntity> {
    val _sql: String = "SELECT * FROM favorite_stations ORDER BY orderIndex ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfFavicon: Int = getColumnIndexOrThrow(_stmt, "favicon")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "countryCode")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfCodec: Int = getColumnIndexOrThrow(_stmt, "codec")
        val _columnIndexOfBitrate: Int = getColumnIndexOrThrow(_stmt, "bitrate")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: MutableList<FavoriteStationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FavoriteStationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpFavicon: String
          _tmpFavicon = _stmt.getText(_columnIndexOfFavicon)
          val _tmpCountry: String
          _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          val _tmpCountryCode: String
          _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
          val _tmpLanguage: String
          _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
          val _tmpTags: String
          _tmpTags = _stmt.getText(_columnIndexOfTags)
          val _tmpCodec: String
          _tmpCodec = _stmt.getText(_columnIndexOfCodec)
          val _tmpBitrate: Int
          _tmpBitrate = _stmt.getLong(_columnIndexOfBitrate).toInt()
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          _item = FavoriteStationEntity(_tmpId,_tmpName,_tmpUrl,_tmpFavicon,_tmpCountry,_tmpCountryCode,_tmpLanguage,_tmpTags,_tmpCodec,_tmpBitrate,_tmpOrderIndex,_tmpAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun isFavorite(id: String): Flow<Boolean> {
    val _sql: String = "SELECT (id IN (SELECT id FROM favorite_stations)) FROM (SELECT ? AS id)"
    return createFlow(__db, false, arrayOf("favorite_stations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun isFavoriteDirect(id: String): Boolean {
    val _sql: String = "SELECT (id IN (SELECT id FROM favorite_stations)) FROM (SELECT ? AS id)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getNextOrderIndex(): Int {
    val _sql: String = "SELECT IFNULL(MAX(orderIndex), 0) + 1 FROM favorite_stations"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertFavorite(favorite: FavoriteStationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFavoriteStationEntity.insert(_connection, favorite)
  }

  public override suspend fun insertFavorites(favorites: List<FavoriteStationEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFavoriteStationEntity.insert(_connection, favorites)
  }

  public override suspend fun deleteFavorite(id: String) {
    val _sql: String = "DELETE FROM favorite_stations WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateFavoriteOrder(id: String, orderIndex: Int) {
    val _sql: String = "UPDATE favorite_stations SET orderIndex = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderIndex.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAllFavorites() {
    val _sql: String = "DELETE FROM favorite_stations"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun replaceFavorites(favorites: List<FavoriteStationEntity>): Unit = performInTransactionSuspending(__db) {
    super@StationDao_Impl.replaceFavorites(favorites)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
