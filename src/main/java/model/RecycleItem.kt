package model

/** One kept file: where its kept copy lies and the original path that it came from. */
data class RecycleItem(val protectPath: String, val originalPath: String)
