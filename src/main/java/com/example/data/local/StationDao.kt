/*
 * Room access to the custom and favorite station tables: Flow queries re-emit whenever their table
 * changes, and suspend queries return once. Favorites are ordered by orderIndex, which comes from
 * getNextOrderIndex or is rewritten per row or in bulk.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface StationDao {
    // Custom Stations
    @Query("SELECT * FROM custom_stations ORDER BY createdAt DESC")
    fun getAllCustomStations(): Flow<List<CustomStationEntity>>

    /**
     * With REPLACE, saving a station whose id already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomStation(station: CustomStationEntity)

    @Query("DELETE FROM custom_stations WHERE id = :id")
    suspend fun deleteCustomStation(id: String)

    // Favorites
    @Query("SELECT * FROM favorite_stations ORDER BY orderIndex ASC")
    fun getAllFavorites(): Flow<List<FavoriteStationEntity>>

    @Query("SELECT * FROM favorite_stations ORDER BY orderIndex ASC")
    suspend fun getAllFavoritesList(): List<FavoriteStationEntity>

    /**
     * The argument is selected as a one-row table, so there is always exactly one result: 1 if the
     * id is a favorite, else 0, read as a Boolean.
     */
    @Query("SELECT (id IN (SELECT id FROM favorite_stations)) FROM (SELECT :id AS id)")
    fun isFavorite(id: String): Flow<Boolean>

    @Query("SELECT (id IN (SELECT id FROM favorite_stations)) FROM (SELECT :id AS id)")
    suspend fun isFavoriteDirect(id: String): Boolean

    /**
     * IFNULL makes an empty table give 1; with indices 1 and 4 present the result is 5.
     */
    @Query("SELECT IFNULL(MAX(orderIndex), 0) + 1 FROM favorite_stations")
    suspend fun getNextOrderIndex(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavorite(favorite: FavoriteStationEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavorites(favorites: List<FavoriteStationEntity>)

    @Query("DELETE FROM favorite_stations WHERE id = :id")
    suspend fun deleteFavorite(id: String)

    @Query("UPDATE favorite_stations SET orderIndex = :orderIndex WHERE id = :id")
    suspend fun updateFavoriteOrder(id: String, orderIndex: Int)

    @Query("DELETE FROM favorite_stations")
    suspend fun clearAllFavorites()

    /**
     * Clearing and inserting run in one transaction, so other readers never see the table empty in
     * between; an empty list simply clears all favorites.
     */
    @Transaction
    suspend fun replaceFavorites(favorites: List<FavoriteStationEntity>) {
        clearAllFavorites()
        if (favorites.isNotEmpty()) {
            insertFavorites(favorites)
        }
    }
}
