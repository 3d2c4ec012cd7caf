/*
 * Lists the three main tabs; declaration order sets each ordinal.
 */
package com.example.ui

enum class MainTab { ALL, FAVORITES, CATEGORIES }
